/*
 * Crop screen from the Android Image Cropper library, with the flip and both rotate items removed
 * from the library's menu.
 */
package raldalia.activities;

import android.os.Bundle;
import android.view.Menu;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import ir.apgol.sidaassistant.R;

public class PhotoCropper extends CropImageActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The library menu must be built first so that the items exist to remove.
        super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.crop_image_menu_flip);
        menu.removeItem(R.id.crop_image_menu_rotate_left);
        menu.removeItem( R.id.crop_image_menu_rotate_right );
        return true;
    }

}
