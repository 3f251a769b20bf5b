/*
 * Handles a profile reply; ProfileHelper.createProfile uses it for the reply to a profile post. A
 * reply that doesn't parse gives a no-connection toast, and one without a "Profile" object gives a
 * no-response toast. Otherwise the profile is cached for the current user, reloaded into
 * UserSession and announced with the profile update broadcast. In every one of these three cases
 * the raw reply text is then passed to the wrapped callback, if there is one.
 */
package app.profile;

import android.content.Context;

import org.json.JSONObject;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

/** Caches the profile returned by the server, broadcasts a profile update and passes the response on. */
public final class CallbackProfileRefresher extends ContextCallback {
    /**
     * Optional follow-up callback, may be null; it gets the raw reply text, not the parsed
     * profile.
     */
    public final ContextCallback callback;

    public CallbackProfileRefresher(Context context, ContextCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public final void onText(String json) {
        JSONObject root = ApiClientBase.parseJsonObject(json);
        ContextCallback callback = this.callback;

        if (root == null) {
            BaseApplication.showLongToast(ApiClientBase.noConnectionMessage);
            ProfileHelper.profileUrl();
            if (callback != null) {
                callback.onText(json);
            }
            return;
        }

        JSONObject profile = JsonUtils.getObject("Profile", root);
        if (profile == null) {
            BaseApplication.showLongToast(ApiClientBase.noResponseMessage);
            if (callback != null) {
                callback.onText(json);
            }
            return;
        }

        UserSession profileModel = RaldaLiaApp.profileModel;
        String profileJson = profile.toString();
        // The profile is stored under the session's own code, not a code read from the reply, and
        // it gets no "lastpull" stamp here.
        RaldaLiaApp.storage.writeUserJson(profileModel.userCode, profileJson);
        profileModel.loadProfile();
        ProfileHelper.broadcastProfileUpdate(profileModel.getUserCode());
        if (callback != null) {
            callback.onText(json);
        }
    }

    @Override
    public final void onBytes(byte[] respBytes) {
    }
}
