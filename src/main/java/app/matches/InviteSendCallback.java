/*
 * Handles the server reply to an invite send: a response code from DownloadItemBase.getCode clears
 * the chat stored under the invitee's name in the sync model, otherwise a long toast reports the
 * failure; text and byte replies are ignored.
 */
package app.matches;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class InviteSendCallback extends ContextCallback {

    /**
     * Passed as-is to removeChat when the reply has a code.
     */
    public final String inviteeName;

    public InviteSendCallback(final String inviteeName) {
        this.inviteeName = inviteeName;
    }

    @Override
    public final void onJson(final JSONObject responseJson) {
        // A null code counts as failure; any other code removes the resent invite's old row.
        String jsonCode = DownloadItemBase.getCode(responseJson);
        if (jsonCode != null) {
            RaldaLiaApp.syncModel.removeChat(inviteeName);
        } else BaseApplication.showLongToast("Invite Send Failed : Server Response Not Good");
    }

    @Override
    public final void onText(String responseText) { }
    @Override
    public final void onBytes(byte[] bytes) { }
}
