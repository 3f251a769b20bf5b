package online;

import android.content.Context;

import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.matches.MatchUpdateCallback;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Handles the reply to a turn's results sent with Matches/sync: the match of the reply is kept
 * and handed to the callback, which is never given null.
 */
public final class MatchSyncTaskCallback extends ContextCallback {
    public final ContextCallback callback;
    public final String url;
    public final String matchId;

    public MatchSyncTaskCallback(Context host, ContextCallback callback, String url, String matchId) {
        super(host);
        this.callback = callback;
        this.url = url;
        this.matchId = matchId;
    }

    @Override
    public final void onText(String text) {
        JSONObject match = JsonUtils.getObject("match", ApiClientBase.parseJsonObject(text));
        if (match == null) {
            BaseApplication.showResourceToast(R.string.str_result_pushing_failed);
            return;
        }
        new MatchUpdateCallback(context, matchId, url).onJson(match);
        callback.onJson(match);
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
