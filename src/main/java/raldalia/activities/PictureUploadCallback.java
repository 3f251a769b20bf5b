/*
 * Receives the image picked for a new profile picture. It shows the image on the profile screen at
 * once, then uploads the file to the profile endpoint while the profile's progress bar shows the
 * request.
 */
package raldalia.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.BaseResultActivity;
import app.profile.ProfileHelper;
import app.profile.ProfileRefresher;
import app.sida.ui.RequestTask;

import java.io.File;

import org.json.JSONObject;

public final class PictureUploadCallback implements BaseResultActivity.ResultCallback {

    /**
     * The Profile activity is reached as parent.parent.profile, going through the menu listener
     * and then the click listener.
     */
    public final ProfilePictureMenuListener parent;
	
    public PictureUploadCallback(ProfilePictureMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(int resultCode, JSONObject data) {
        // Only the picked result (code 66, as ResultActivity delivers it) is handled. The first
        // array entry is taken as the path, and nothing happens unless it names an existing regular file.
        if( resultCode == 66 ) {
            String path = JsonUtils.toStringArray(data)[0].toString();
            File file = new File( path );
            if( file.isFile() ) {
                // The preview is set before the upload starts, so it appears even if the request
                // later fails.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                parent.parent.profile.profileImage.setImageBitmap(bitmap);
                ProgressBar progressBar = parent.parent.profile.profileProgress;
                RequestTask requestTask = ApiClientBase.createTaskWithCallbackMode2( new ProfileRefresher(BaseApplication.getAppContext()) );
                requestTask.setProgressBar( progressBar );
                // The arguments are the profile URL, the form field name "profile_picture" and the
                // local file path; ProfileRefresher receives the response.
                requestTask.execute( ProfileHelper.profileUrl(), "profile_picture" , file.getAbsolutePath());
            }
        }
    }


}
