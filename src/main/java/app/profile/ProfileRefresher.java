/*
 * Handles a profile reply like CallbackProfileRefresher but with no follow-up callback. A reply
 * that doesn't parse or has no "Profile" only toasts. A usable profile is cached for the current
 * user, reloaded into UserSession and announced with the image sync action rather than the profile
 * update action.
 */
package app.profile;

import android.content.Context;

import org.json.JSONObject;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

/**
 * Lightweight profile refresh — caches the fetched profile, reloads it and broadcasts an image sync.
 */
public final class ProfileRefresher extends ContextCallback {
    public ProfileRefresher(Context context) {
        super(context);
    }

    @Override
    public final void onText(String json) {
        JSONObject root = ApiClientBase.parseJsonObject(json);
        if (root == null) {
            BaseApplication.showLongToast(ApiClientBase.noConnectionMessage);
            ProfileHelper.profileUrl();
            return;
        }

        JSONObject profile = JsonUtils.getObject("Profile", root);
        if (profile == null) {
            BaseApplication.showLongToast(ApiClientBase.noResponseMessage);
            return;
        }

        UserSession profileModel = RaldaLiaApp.profileModel;
        String profileJson = profile.toString();
        // The profile is stored under the session's own code, not one read from the reply.
        RaldaLiaApp.storage.writeUserJson(profileModel.userCode, profileJson);
        profileModel.loadProfile();
        ProfileHelper.broadcastImageSync(profileModel.getUserCode());
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
