package app.galveren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.json.JsonUtils;

import app.paths.BaseResultActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * Receives the selected image path via the router callback.
 */
public final class ImagePickedCallback implements BaseResultActivity.ResultCallback {
    public final ImageChooseClickListener chooseListener;

    public ImagePickedCallback(ImageChooseClickListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    public final void onResult(int requestCode, JSONObject data) {
        // Only the codes the poster pickers use are handled: the camera (741213463), the gallery
        // (2345) and a launcher result on SDK 30+ (66). Any other code is ignored.
        if (requestCode == 741213463 || requestCode == 2345 || requestCode == 66) {
            // The first key of data is taken as the image path.
            String[] paths = JsonUtils.getKeys(data);
            File imageFile = new File(paths[0].toString());
            // Only an existing regular file is shown. Its path becomes the thumbnail tag, which
            // image removal clears.
            if (imageFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(paths[0].toString());
                ImageChooseClickListener clickListener = chooseListener;
                clickListener.editor.thumbnailView.setImageBitmap(bitmap);
                clickListener.editor.thumbnailView.setVisibility(View.VISIBLE);
                clickListener.editor.thumbnailView.setTag(paths[0].toString());
            }
        }
    }
}
