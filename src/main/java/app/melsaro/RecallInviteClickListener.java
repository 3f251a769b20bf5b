/*
 * Posts a recall of a sent invitation when its view is tapped. The tag is the proposal id, and the
 * stored record must exist; otherwise a toast ends the click. The request is sent only while the
 * game's stored match count is below BraviTraApp.checkSubAppReady(). It carries proposal_id and
 * proposal_state 'recalled' to Matches/Propose.
 */
package app.melsaro;

import android.content.Context;
import android.view.View;

import app.json.JsonUtils;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.InviteRecallCallback;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Recalls a previously sent invitation.
 */
public final class RecallInviteClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        Context ctx = v.getContext();
        String proposalId = v.getTag().toString();

        JSONObject proposal = RaldaLiaApp.syncModel.loadChatRecord(proposalId);
        if (proposal == null) {
            BaseApplication.showLongToast("Invite Send Failed : Item Not Founded");
            return;
        }

        String game = JsonUtils.getString("game", proposal);
        int matchCount = BraviTraApp.matchStore.countMatches(game);
        if (matchCount < BraviTraApp.checkSubAppReady()) {
            JSONObject payload = JsonUtils.put(new JSONObject(), "proposal_id", proposalId);
            payload = JsonUtils.put(payload, "proposal_state", "recalled");
            LoadingDialog progressDialog = UiHelper.createMessageDialog(
                    R.string.str_online_games_invite_sending_request, ctx);
            String url = InviteApi.buildJsonUrl("Matches/Propose");
            // Unlike the accept path, the callback receives the view's own context alongside the
            // url and proposal id.
            RequestTask task = ApiClientBase.createTaskWithCallback(
                    new InviteRecallCallback(ctx, url, proposalId));
            // The progress dialog and the form payload are both handed to the task before
            // execute() starts it with the url.
            task.progressDialog = progressDialog;
            task.setFormData(payload);
            task.execute(new String[]{url});
        } else {
            BaseApplication.showResourceToast(R.string.str_you_have_not_finished_games);
        }
    }
}
