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
        // Crops the current icon PNG.
        String filePath = RaldaLiaApp.storage.iconPngPath();
        File file1 = new File(filePath);
        Uri source = Uri.fromFile(file1);
        //--------------------------------------------

        CropImageOptions options = new CropImageOptions();
        PhotoEditor activity = this.activity;
        if (activity.mode.equals("mode_profile_editor")) {
            Intent intent = activity.getIntent();
            // Free crop applies only in "mode_profile_editor" and only when the extra is present.
            if (intent.hasExtra("free_crop")) {
                options.m = 8;
                options.n = 8;
                options.l = true;
            }
        }
        //-----------------------------------------
        options.k();
        options.k();
        //------------------------------------------
        Intent intent1 = new Intent();
        intent1.setClass(activity, PhotoCropper.class);
        Bundle bundle = new Bundle();
        // These bundle keys must match what PhotoCropper reads.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", source);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        intent1.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        // The crop result returns to PhotoEditor's onActivityResult with request code 203.
        activity.startActivityForResult(intent1, 203);
    }//onClick()

}//class
