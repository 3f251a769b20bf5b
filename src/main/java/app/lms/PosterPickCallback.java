/*
 * Receives the image picked for a poster. When the result names an existing file, that file is
 * decoded and shown in the owning fragment's poster view, and the view's tag is set to its path.
 */
package app.lms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.paths.BaseResultActivity;

import app.json.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public final class PosterPickCallback implements BaseResultActivity.ResultCallback {
    public final PosterPickClickListener owner;

    public PosterPickCallback(PosterPickClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(int requestCode, JSONObject data) {
        // Hosts deliver the pick under their own request code (66, or the 2345 asked for), so any
        // code is handled.
        if (data != null) {
            // The first array element of the result is taken as the file path. A path that is not
            // a regular file leaves the view unchanged.
            String path = JsonUtils.getArray(data)[0].toString();
            File selectedFile = new File(path);
            if (selectedFile.isFile()) {
                // decodeFile returns null for a file it cannot decode, and a null bitmap clears
                // the image.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                PosterPickClickListener listener = this.owner;
                listener.poster.posterView.setImageBitmap(bitmap);
                listener.poster.posterView.setVisibility(View.VISIBLE);
                listener.poster.posterView.setTag(path);
            }
        }
    }
}
