/*
 * Handles the reply to the current user's profile fetch that UserSession.loadProfile starts when
 * no profile file exists. If the reply has no "Profile" object, a placeholder named with the
 * new-users string is built and posted through ProfileHelper.createProfile. In both cases the
 * profile is then cached for the current user, reloaded and announced. A reply that doesn't parse
 * leaves storage untouched.
 */
package app.profile;

import android.content.Context;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import app.json.JsonUtils;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

/** Loads profile for a new user — creates profile if not found, then broadcasts update. */
public final class NewUserLoader extends ContextCallback {
    public NewUserLoader(Context context) {
        super(context);
    }

    @Override
    public final void onText(String json) {
        JSONObject root = ApiClientBase.parseJsonObject(json);
        if (root == null) {
            ProfileHelper.profileUrl();
            return;
        }
        JSONObject profile = JsonUtils.getObject("Profile", root);
        if (profile == null) {
            profile = new JSONObject();
            // Failures while building or posting the placeholder are swallowed, and whatever
            // profile object exists is still cached below.
            try {
                int msgResId = R.string.str_new_users;
                String msg = BaseApplication.getStringOrEmpty(msgResId);
                profile.put("name", msg);
                ProfileHelper.createProfile(profile, null, null);
            } catch (Exception e) {
            }
        }

        UserSession profileModel = RaldaLiaApp.profileModel;
        String profileJson = profile.toString();
        RaldaLiaApp.storage.writeUserJson(profileModel.userCode, profileJson);
        profileModel.loadProfile();
        // The update is sent with the fixed code "1", not the user's code.
        ProfileHelper.broadcastProfileUpdate("1");
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
