/*
 * Click handler that calls rotateImage(true) on the PhotoEditor given to its constructor whenever
 * its view is clicked.
 */
package app.ui;

import android.view.View;

import java.io.FileNotFoundException;

public final class RotateLeftClickListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public RotateLeftClickListener(PhotoEditor ctx) { this.ctx = ctx; }

    /**
     * The clicked view v is not used.
     */
    @Override
    public void onClick(View v)
    {
        // onClick cannot declare FileNotFoundException, so it is rethrown unchecked.
        try { ctx.rotateImage(true); } catch (FileNotFoundException e) { throw new RuntimeException(e); }
    }
}
