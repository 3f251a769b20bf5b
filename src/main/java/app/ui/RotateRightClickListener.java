/*
 * Click handler that calls rotateImage(false) on the PhotoEditor given to its constructor whenever
 * its view is clicked.
 */
package app.ui;

import android.view.View;

import java.io.FileNotFoundException;

public final class RotateRightClickListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public RotateRightClickListener(PhotoEditor ctx) { this.ctx = ctx; }

    /**
     * The clicked view v plays no part here.
     */
    @Override
    public void onClick(View v)
    {
        // onClick cannot declare FileNotFoundException, so it is rethrown unchecked.
        try { ctx.rotateImage(false); } catch (FileNotFoundException e) { throw new RuntimeException(e); }
    }
}
