/*
 * Carries out the choice made in the profile-picture dialog. Picking launches the image picker
 * from the Profile activity and stores a PictureUploadCallback on it to handle the chosen file.
 * Deleting sends a picture_delete form request for the first picture key in the cached profile,
 * and ProfileUpdater receives the response.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.ProfileHelper;
import app.profile.ProfileUpdater;
import app.sida.ui.RequestTask;

import org.json.JSONObject;

public final class ProfilePictureMenuListener implements DialogInterface.OnClickListener {

    public final ProfilePictureClickListener parent;

    public ProfilePictureMenuListener(ProfilePictureClickListener parent) {
        this.parent = parent;
    }

    // Item 0 picks a new profile picture, item 1 deletes the current one
    @Override
    @SuppressLint("SuspiciousIndentation")
    public final void onClick(DialogInterface dialog, int which) {
        if( which == 0 ) {
            // On API 30 (Android R) and above the pick goes through the profile's registered
            // launcher; older versions use pickImage with request code 1.
            boolean isApi30 =  DeviceUtils.isSdkAtLeast( android.os.Build.VERSION_CODES.R );
            if ( isApi30 != false )  {
                DeviceUtils.pickImageWithCallback( parent.profile,  parent.profile.pickLauncher );
            } else {
                DeviceUtils.pickImage( parent.profile , 1);
            }
            // Assigned on the same click that starts the picker, so each new pick replaces any
            // earlier callback.
            parent.profile.resultCallback = new PictureUploadCallback( this );
        } else if( which == 1 ) {
            JSONObject obj = RaldaLiaApp.profileModel.profile;
            String writer = JsonUtils.getString( "writer",  obj);
            // Deletion needs a cached profile that has a writer value; otherwise nothing is sent.
            if( obj == null || writer == null ) {
                return;
            }
            // A missing pictures object ends here. Otherwise at least one entry is required, and
            // the first one is deleted.
            String[] picturesArray = JsonUtils.getKeys(JsonUtils.getObject( "pictures", obj ));
            if (picturesArray == null) {
                return;
            }
            String str = picturesArray[0];
            // The form body holds one key, "picture_delete", whose value is the chosen picture
            // key.
            JSONObject obj2 = JsonUtils.putValue( new JSONObject(), "picture_delete",  str);
            RequestTask requestTask = ApiClientBase.createTaskWithCallback(new ProfileUpdater(BaseApplication.getAppContext()));
            requestTask.setFormData( obj2 );
            requestTask.execute( ProfileHelper.profileUrl() );
        }
    }
}
