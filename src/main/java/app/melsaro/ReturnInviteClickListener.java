/*
 * Returns a stored proposal when its button is clicked. The view tag holds the proposal id, and
 * the stored record for that id is loaded. If the record is found and the user has fewer stored
 * matches for the record's game than the checkSubAppReady value, a post to Matches/Propose with
 * state "returned" is sent. The reply goes to an InviteReturnCallback built with the same url and
 * id.
 */
package app.melsaro;

import android.content.Context;
import android.view.View;

import app.config.ApiClientBase;
import app.sida.ui.RequestTask;
import app.paths.BaseApplication;
import app.config.RaldaLiaApp;
import app.sida.ui.UiHelper;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.InviteReturnCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Handles an invite button whose tag holds the proposal id.
 */
public final class ReturnInviteClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        String obj = view.getTag().toString();
        // A null record means no proposal is stored under the tag's id, so nothing is sent.
        JSONObject findItem = RaldaLiaApp.syncModel.loadChatRecord(obj);
        if (findItem == null) {
            BaseApplication.showLongToast("Invite Send Failed : Item Not Founded");
        } else if (BraviTraApp.matchStore.countMatches(JsonUtils.getString("game", findItem)) >= BraviTraApp.checkSubAppReady()) {
            BaseApplication.showResourceToast(R.string.str_you_have_not_finished_games);
        } else {
            JSONObject proposal = JsonUtils.put(new JSONObject(), "proposal_id", obj);
            // Posts the proposal id with state "returned" to Matches/Propose, with a loading
            // dialog shown while the request runs.
            JSONObject postData = JsonUtils.put(proposal, "proposal_state", "returned");
            LoadingDialog loadingDialog = UiHelper.createMessageDialog(R.string.str_online_games_invite_sending_request, context);
            String url = InviteApi.buildJsonUrl("Matches/Propose");
            // The dialog and the form data must be set on the task before execute starts the
            // request. The url goes both to the callback and to execute.
            RequestTask task = ApiClientBase.createTaskWithCallback(new InviteReturnCallback(context, url, obj));
            task.progressDialog = loadingDialog;
            task.setFormData(postData);
            task.execute(new String[]{url});
        }
    }
}
