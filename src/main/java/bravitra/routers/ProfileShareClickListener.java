/*
 * Handles the attach panel's profile-sharing option. After hiding the panel, it takes the picture
 * name from the current user profile. It checks by reflection whether that name is a field of
 * R.drawable, which would mean a picture bundled with the app. Bundled pictures are refused with a
 * toast; any other picture is sent through the chat activity with a localized caption.
 */
package bravitra.routers;

import android.view.View;

import bravitra.routers.BraviTraMessengerRouter.MessengerFragment;

import app.config.RaldaLiaApp;

import app.paths.BaseApplication;

import app.profile.UserSession;


import ir.apgol.sidaassistant.R;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class ProfileShareClickListener implements View.OnClickListener {

    public final MessengerFragment messengerFragment;

    public ProfileShareClickListener(MessengerFragment messengerFragment) {
        this.messengerFragment = messengerFragment;
    }

    @Override
    public final void onClick(View view) {
        if (MessengerFragment.attachOptions.visible) {
            MessengerFragment.attachOptions.hide();
        }
        UserSession userSession = RaldaLiaApp.profileModel;
        final JSONObject profile = userSession.profile;
        String picture_name = UserSession.extractPictureName(profile);

        // Pictures bundled with the app cannot be shared
        Field field = null;
        int resourceId = -1;
        try {
            field = R.drawable.class.getDeclaredField(picture_name);
            // The field is static, so the object passed to getInt is ignored. A missing field, or
            // a null picture_name, throws and is swallowed, leaving resourceId at -1, which leads
            // to sharing.
            resourceId = field.getInt(field);
        } catch (Exception ignored) {
        }
        // Only a positive resource id counts as bundled; -1 from the failed lookup falls to the
        // sharing branch.
        if (resourceId > 0) {
            BaseApplication.showResourceToast(R.string.str_internal_files_are_not_sharable);
        } else {
            String caption = BaseApplication.getStringOrEmpty(R.string.str_my_profile_is_a_gift_to_you);
            this.messengerFragment.getChatActivity().sendProfilePicture(caption);
        }
    }
}
