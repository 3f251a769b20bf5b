package app.ui;

import android.view.View;

import java.io.FileNotFoundException;

public final class ImageSaveListener implements View.OnClickListener {
    public final PhotoEditor activity;

    public ImageSaveListener(PhotoEditor photoEditor) {
        activity = photoEditor;
    }//ctr

    @Override
    public final void onClick(View view) {
        try {
            // Saves without options. onClick cannot throw a checked exception, so
            // FileNotFoundException is rethrown unchecked.
            activity.saveImage(false);
        } catch (final FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }//onClick()

}//class
