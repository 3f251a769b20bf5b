/*
 * Handles taps on the profile picture. If the cached server data enables profile pictures, it
 * opens a dialog with new-image and delete-image choices; otherwise it shows a toast saying
 * pictures are disabled.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.view.View;

import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.UiHelper;
import app.ui.NoOpDialogClickListener;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ProfilePictureClickListener implements View.OnClickListener {

    public final Profile profile;
    public ProfilePictureClickListener(Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        JSONObject json = RaldaLiaApp.dataModel.cachedData;
        // Pictures count as disabled until the cached data says otherwise, so with no cached data
        // the toast is shown and no dialog opens.
        boolean picturesEnabled = false;
        if( json != null ) {
            picturesEnabled = JsonUtils.getBoolean( "profile_picture", json );
        }
        if( !picturesEnabled ) {
            BaseApplication.showResourceToast( R.string.str_profile_pictures_disabled );
            return;
        }
        String newImageLabel = BaseApplication.getStringOrEmpty( R.string.str_new_profile_image );
        String deleteImageLabel = BaseApplication.getStringOrEmpty( R.string.str_delete_profile_image );
        Profile profile = this.profile;
        // Item order matters: ProfilePictureMenuListener treats index 0 as a new image and index 1
        // as delete.
        AlertDialog.Builder builder = UiHelper.createChoiceDialog(profile, new String[]{newImageLabel, deleteImageLabel}, new ProfilePictureMenuListener( this ));
        builder.setIcon(android.R.drawable.ic_menu_edit);
        builder.setTitle(R.string.str_profile_picture_actions);
        // Close does nothing more than the dismissal that a dialog button click already causes.
        builder.setNegativeButton(R.string.str_close, new NoOpDialogClickListener() );
        builder.create().show();
    }


}
