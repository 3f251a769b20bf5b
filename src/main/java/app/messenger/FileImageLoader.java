/*
 * Callback that shows an already stored file in an image view when bytes arrive. The byte array
 * itself is ignored. If the file exists, the placeholder is hidden and the image is loaded from
 * the file's absolute path parsed as a URI. Text results do nothing.
 */
package app.messenger;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.storage.ContextCallback;

import java.io.File;

public final class FileImageLoader extends ContextCallback {
    public final ImageView placeholderView;
    public final File file;
    public final ImageView imageView;

    public FileImageLoader(Context context, File file, ImageView placeholderView, ImageView imageView) {
        super(context);
        this.file = file;
        this.placeholderView = placeholderView;
        this.imageView = imageView;
    }

    @Override
    public final void onBytes(byte[] bArr) {
        // Check for file existence
        File file = this.file;
        // When the file is missing, neither view changes and the placeholder stays visible.
        if (!file.exists()) {
            return;
        }
        // Hide place holder view
        this.placeholderView.setVisibility(View.INVISIBLE);
        // Create Uri for the file
        Uri fileUri = Uri.parse(file.getAbsolutePath());
        // Show Attachment Image on the View
        this.imageView.setImageURI(fileUri);
    }

    @Override
    public final void onText(String s) {
    }
}
