/*
 * Runs the reply text through onText, which takes out its "match" object, and onJson, which keeps
 * that object in matchStore and broadcasts either way, so the host screen learns of each synced
 * match, kept or failed.
 */
package app.matches;

import android.content.Context;
import android.content.Intent;

import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Keeps the match of a Matches/Sync reply in matchStore and tells the games screens which match
 * changed, with matchStore's broadcast action.
 */
public final class MatchUpdateCallback extends ContextCallback {
    public final String matchId;
    public final String url;

    public MatchUpdateCallback(Context context, String matchId, String url) {
        super(context);
        this.matchId = matchId;
        this.url = url;
    }

    @Override
    public final void onText(String text) {
        // A reply that fails to parse or has no "match" reaches onJson as null and is reported as
        // failed instead of being dropped.
        onJson(JsonUtils.getObject("match", ApiClientBase.parseJsonObject(text)));
    }

    @Override
    public final void onJson(JSONObject match) {
        Intent intent = new Intent(BraviTraApp.matchStore.getBroadcastAction());
        intent.putExtra("match", matchId);
        if (match == null) {
            intent.putExtra("failed", true);
        } else {
            BraviTraApp.matchStore.saveMatch(matchId, match);
        }
        // The broadcast goes out on success and failure alike, so HostActivity's onMatchSynced can
        // count down its pending syncs and clear its waiting state for this match.
        BaseApplication.sendToOwnPackage(null, intent);
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
