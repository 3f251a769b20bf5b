/*
 * Opens the crop screen on the stored icon PNG. It builds crop options, fixing a 1:1 ratio in the
 * profile editor unless the launching intent carries free_crop. Source and options are then sent
 * in one bundle to PhotoCropper, with request code 203.
 */
package app.ui;

import raldalia.activities.PhotoCropper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.config.RaldaLiaApp;

import com.theartofdev.edmodo.cropper.CropImageOptions;

import java.io.File;

public final class CropImageClickListener implements View.OnClickListener {
    public final PhotoEditor activity;

    public CropImageClickListener(PhotoEditor photoEditor) {
        activity = photoEditor;
    }//ctr

    @Override
    public final void onClick(View view) {
        String filePath = RaldaLiaApp.storage.iconPngPath();
        File file1 = new File(filePath);
        // A file Uri built from the path; the file is not checked for existence here.
        Uri source = Uri.fromFile(file1);
        //--------------------------------------------

        CropImageOptions options = new CropImageOptions();
        PhotoEditor activity = this.activity;
        if (activity.editMode.equals("mode_profile_editor")) {
            Intent intent = activity.getIntent();
            // In "mode_profile_editor" the crop is fixed square unless the extra "free_crop" is present.
            if (!intent.hasExtra("free_crop")) {
                // Equal X and Y values give a 1:1 ratio; only their ratio matters.
                options.aspectRatioX = 8;
                options.aspectRatioY = 8;
                options.fixAspectRatio = true;
            }
        }
        //-----------------------------------------
        options.validate();
        options.validate();
        //------------------------------------------
        Intent intent1 = new Intent();
        intent1.setClass(activity, PhotoCropper.class);
        Bundle bundle = new Bundle();
        // The crop activity must read these exact key names from inside the
        // CROP_IMAGE_EXTRA_BUNDLE extra.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", source);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        intent1.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        // The result returns to PhotoEditor's onActivityResult with request code 203.
        activity.startActivityForResult(intent1, 203);
    }//onClick()

}//class
