/*
 * Processes a reply holding a "Profile" object for the current user. Unparsable text gives a
 * no-connection toast and a missing object gives a no-response toast. Otherwise the object is
 * written under UserSession.userCode, reloaded and followed by the image sync broadcast, so
 * receivers waiting on a picture redraw. It has no follow-up callback and ignores byte replies.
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
 * Updates profile after server response — caches JSON, reloads profile, broadcasts image sync.
 */
public final class ProfileUpdater extends ContextCallback {
    public ProfileUpdater(Context context) {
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
        RaldaLiaApp.storage.writeUserJson(profileModel.userCode, profileJson);
        // loadProfile reads back the file just written, so profile and userName reflect this
        // reply.
        profileModel.loadProfile();
        ProfileHelper.broadcastImageSync(profileModel.getUserCode());
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
