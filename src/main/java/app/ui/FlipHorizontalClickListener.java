package app.ui;

import android.view.View;

import java.io.FileNotFoundException;

public final class FlipHorizontalClickListener implements View.OnClickListener {
    public final PhotoEditor activity;

    public FlipHorizontalClickListener(PhotoEditor photoEditor) {
        activity = photoEditor;
    }//ctr

    @Override
    public final void onClick(View view) {
        try {
            // Flips left to right. onClick cannot throw a checked exception, so
            // FileNotFoundException is rethrown unchecked.
            activity.flipImage(false);
        } catch (final FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }//onClick()

}//class
