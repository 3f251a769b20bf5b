package app.matches;

import android.content.Context;
import android.content.Intent;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Handles the reply to a Matches/Propose request that accepts an invite. The invite record of
 * the reply is kept, and the invites screen is told which invite changed and how, so that it
 * waits for the opponent's reply.
 */
public class InviteAcceptCallback extends ContextCallback {
    public final String url;
    public final String proposalId;
    public final String state;

    public InviteAcceptCallback(Context context, String url, String proposalId) {
        this(context, url, proposalId, "accepted");
    }

    public InviteAcceptCallback(Context context, String url, String proposalId, String state) {
        super(context);
        this.url = url;
        this.proposalId = proposalId;
        this.state = state;
    }

    @Override
    public final void onText(String text) {
        JSONObject invite = JsonUtils.getObject("invite", ApiClientBase.parseJsonObject(text));
        Intent intent = new Intent(InviteApi.SYNC_ACTION);
        if (invite == null) {
            intent.putExtra("failed", true);
        } else {
            RaldaLiaApp.syncModel.saveChat(invite);
            intent.putExtra("synced_invite", proposalId);
            intent.putExtra(state, true);
        }
        BaseApplication.sendToOwnPackage(null, intent);
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
