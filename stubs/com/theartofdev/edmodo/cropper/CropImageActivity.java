/*
 * Stand-in for CropImageActivity of the image cropper library com.theartofdev.edmodo.cropper
 * (Android-Image-Cropper), which no package registry here serves. raldalia.activities.PhotoCropper
 * extends it. It reads the picture and options from the intent as the app's callers put them,
 * shows the picture in a CropImageView, and on the menu's crop item saves the part under the
 * crop window as a PNG file in the cache folder and returns its Uri as a CropImage.ActivityResult
 * under "CROP_IMAGE_EXTRA_RESULT" with RESULT_OK. It has no rotate or flip items and brings no
 * resources of its own.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends AppCompatActivity {

    /** The id of the crop item in the options menu. */
    private static final int CROP_ITEM = Menu.FIRST;

    private CropImageView cropImageView;

    /**
     * Reads bundle extra "CROP_IMAGE_EXTRA_BUNDLE": the picture's Uri under "CROP_IMAGE_EXTRA_SOURCE"
     * and a CropImageOptions under "CROP_IMAGE_EXTRA_OPTIONS". A picture that can't be read ends
     * the screen with RESULT_CANCELED.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        Uri source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        CropImageOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // An unreadable picture leaves bitmap null, handled below.
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView = new CropImageView(this);
        cropImageView.setImageBitmap(bitmap, options);
        setContentView(cropImageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, CROP_ITEM, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == CROP_ITEM) {
            cropAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the cropped picture to cache/cropped.png and returns its file Uri to the caller.
     */
    private void cropAndFinish() {
        File file = new File(getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(file)));
        setResult(RESULT_OK, data);
        finish();
    }
}
