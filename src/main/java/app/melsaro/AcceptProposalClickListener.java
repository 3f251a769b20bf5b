/*
 * Posts an acceptance of a received game proposal when its view is tapped. The view's tag is the
 * proposal id, which loads the stored record; if the record is missing, a toast ends the click and
 * no request is made. The request goes out only while the game's stored match count is under the
 * value of BraviTraApp.checkSubAppReady(). A progress dialog is attached to the task, and
 * InviteAcceptCallback handles the reply.
 */
package app.melsaro;

import android.content.Context;
import android.view.View;

import app.json.JsonUtils;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.matches.BraviTraApp;
import app.matches.InviteAcceptCallback;
import app.matches.InviteApi;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Accepts a received game proposal.
 */
public final class AcceptProposalClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        Context ctx = v.getContext();
        String deviceId = v.getTag().toString();

        JSONObject proposal = RaldaLiaApp.syncModel.loadChatRecord(deviceId);
        if (proposal == null) {
            BaseApplication.showLongToast("Invite Send Failed : Item Not Founded");
            return;
        }

        String game = JsonUtils.getString("game", proposal);
        int matchCount = BraviTraApp.matchStore.countMatches(game);
        // Example: with 3 stored matches for the game and a limit of 3, the request is refused
        // with the unfinished-games toast.
        if (matchCount < BraviTraApp.checkSubAppReady()) {
            JSONObject payload = JsonUtils.put(new JSONObject(), "proposal_id", deviceId);
            payload = JsonUtils.put(payload, "proposal_state", "accepted");
            // Show progress
            LoadingDialog progressDialog = UiHelper.createMessageDialog(
                    R.string.str_online_games_invite_sending_request, ctx);
            String url = InviteApi.buildJsonUrl("Matches/Propose");

            // The callback gets the application context, not the view's, together with the url and
            // proposal id.
            RequestTask task = ApiClientBase.createTaskWithCallback(new InviteAcceptCallback(
                    BaseApplication.getAppContext(), url, deviceId));
            task.progressDialog = progressDialog;
            task.setFormData(payload);
            task.execute(new String[]{url});
        } else {
            BaseApplication.showResourceToast(R.string.str_you_have_not_finished_games);
        }
    }
}
