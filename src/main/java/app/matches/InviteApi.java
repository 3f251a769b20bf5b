package app.matches;

import android.content.Context;
import android.content.Intent;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Client of the game server: invites and their states (Matches/Invite, Matches/Propose), the
 * versus stats (Matches/Stats) and the tournaments (Matches/Tournaments). An invite record the
 * server answers with is kept in syncModel's "_chats" table, and the invites screen is told
 * through the "ir.farsatech.bravitra.invitation.sync" broadcast.
 */
public final class InviteApi extends ApiClientBase {

    public static final int UNSET = -1;
    public static final String SYNC_ACTION = "ir.farsatech.bravitra.invitation.sync";

    public static String buildTournamentUrl(String path) {
        return buildJsonUrl("Matches/Tournaments/" + path);
    }

    // Invites the opponent to a game; the reply carries "message", the new invite's "code" and
    // the invite record under "invite".
    public static void sendInvite(Context ctx, String game, String type, String opponentCode, String text, final ContextCallback cb) {
        JSONObject fields = JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(new JSONObject(),
                "game", game), "type", type), "opponent", opponentCode), "text", text);
        post(ctx, "Matches/Invite", fields, cb);
    }

    public static void cancelProposal(Context ctx, String code) {
        propose(ctx, code, "canceled");
    }

    public static void deleteProposal(Context ctx, String code) {
        propose(ctx, code, "deleted");
    }

    public static void rejectProposal(Context ctx, String code) {
        propose(ctx, code, "rejected");
    }

    // Sends the stored invite again to the same opponent; the old record goes once the new one
    // is made.
    public static void resendInvite(Context ctx, String code) {
        JSONObject invite = RaldaLiaApp.syncModel.loadChatRecord(code);
        if (invite == null) {
            BaseApplication.showLongToast("Invite Send Failed : Item Not Founded");
            return;
        }
        sendInvite(ctx, JsonUtils.getString("game", invite), JsonUtils.getString("type", invite),
                DownloadItemBase.getDiscussion(invite), DownloadItemBase.getText(invite), new InviteSendCallback(code));
    }

    // The wins, draws and losses of the current user against userCode in the game:
    // {"opponent":{"code":...}, "wins":n, "draws":n, "losts":n}
    public static void queryAgainstStats(Context ctx, String userCode, String gameName, ContextCallback cb) {
        String url = buildJsonUrl("Matches/Stats/uid:" + userCode + "/game:" + gameName);
        ApiClientBase.createTaskWithCallback(jsonCallback(ctx, cb)).execute(url);
    }

    public static void propose(Context ctx, String code, String state) {
        post(ctx, "Matches/Propose", JsonUtils.put(JsonUtils.put(new JSONObject(), "proposal_id", code), "proposal_state", state), null);
    }

    // Keeps the invite of the reply and asks the invites screen to reload, then hands the reply on.
    public static void post(Context ctx, String path, JSONObject fields, final ContextCallback cb) {
        RequestTask task = ApiClientBase.createTaskWithCallback(jsonCallback(ctx, new ContextCallback(ctx) {
            @Override
            public void onJson(JSONObject reply) {
                Intent intent = new Intent(SYNC_ACTION);
                JSONObject invite = JsonUtils.getObject("invite", reply);
                if (invite == null) {
                    intent.putExtra("failed", true);
                } else {
                    RaldaLiaApp.syncModel.saveChat(invite);
                    intent.putExtra("offers", true);
                    intent.putExtra("invites", true);
                }
                if (cb != null) {
                    cb.onJson(reply);
                }
                BaseApplication.sendToOwnPackage(null, intent);
            }

            @Override
            public void onText(String text) {
            }

            @Override
            public void onBytes(byte[] bytes) {
            }
        }));
        task.setFormData(fields);
        task.execute(buildJsonUrl(path));
    }

    // Hands the parsed reply, or null, to cb.onJson: request tasks deliver only the text.
    public static ContextCallback jsonCallback(Context ctx, final ContextCallback cb) {
        return new ContextCallback(ctx) {
            @Override
            public void onText(String text) {
                cb.onJson(ApiClientBase.parseJsonObject(text));
            }

            @Override
            public void onBytes(byte[] bytes) {
            }
        };
    }
}
