/*
 * Unwraps the "sessions" object from a session list reply and hands it to the optional callback
 * through onJson. When that object is absent or the reply doesn't parse, the callback gets a new
 * empty JSONObject, so a failure looks the same to it as an empty list.
 */
package app.profile;

import android.content.Context;

import org.json.JSONObject;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.storage.ContextCallback;

public final class SessionListLoader extends ContextCallback {
    public final ContextCallback callback;

    public SessionListLoader(Context context, ContextCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public final void onText(String json) {
        JSONObject sessions = JsonUtils.getObject("sessions", ApiClientBase.parseJsonObject(json));
        ContextCallback callback = this.callback;
        if (sessions == null) {
            ProfileHelper.sessionUrl("list");
            if (callback != null) {
                callback.onJson(new JSONObject());
            }
            return;
        }
        if (callback != null) {
            callback.onJson(sessions);
        }
    }

    @Override
    public final void onBytes(byte[] respBytes) {
    }
}
