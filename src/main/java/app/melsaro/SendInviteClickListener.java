/*
 * Sends a game invite rebuilt from a stored proposal when its view is tapped. The tag is the
 * proposal id, and the loaded record supplies the text, the writer as contact, the game, and the
 * match id from its 'type' key. The invite is sent only while the game's stored match count is
 * below BraviTraApp.checkSubAppReady(), and InviteSendCallback receives the proposal id.
 */
package app.melsaro;

import android.content.Context;
import android.view.View;

import app.json.JsonUtils;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.InviteSendCallback;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Sends a game invite built from a stored proposal.
 */
public final class SendInviteClickListener implements View.OnClickListener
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

        String text    = JsonUtils.getString("text", proposal);
        String contact = DownloadItemBase.getWriter(proposal);
        String game    = JsonUtils.getString("game", proposal);
        String matchId = JsonUtils.getString("type", proposal);

        int matchCount = BraviTraApp.matchStore.countMatches(game);
        if (matchCount < BraviTraApp.checkSubAppReady()) {
            // No progress dialog is created here, unlike the accept and recall listeners.
            InviteApi.sendInvite(ctx, game, matchId, contact, text,
                    new InviteSendCallback(deviceId));
        } else {
            BaseApplication.showResourceToast(R.string.str_you_have_not_finished_games);
        }
    }
}
