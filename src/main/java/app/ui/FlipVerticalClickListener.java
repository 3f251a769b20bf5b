package app.ui;

import android.view.View;

import java.io.FileNotFoundException;

public final class FlipVerticalClickListener implements View.OnClickListener {
    public final PhotoEditor activity;

    public FlipVerticalClickListener(PhotoEditor photoEditor) {
        activity = photoEditor;
    }//ctr

    @Override
    public final void onClick(View view) {
        try {
            // Flips upside down. onClick cannot throw a checked exception, so
            // FileNotFoundException is rethrown unchecked.
            activity.flipImage(true);
        } catch (final FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }//onClick()

}//class
