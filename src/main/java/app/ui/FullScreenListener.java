package app.ui;

import android.view.View;

public final class FullScreenListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public FullScreenListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        // Overlays are hidden first. The drawing layer is touched only if one exists, but the
        // bottom bar is always shown.
        ctx.hideOverlays();
        x4.f_2 ds = ctx.canvasHolder.d;
        if (ds != null)
        {
            // switch the drawing layer into drawing (not erasing) mode and show it
            ds.d = true;
            ds.g = false;
            ds.setVisibility(View.VISIBLE);
        }
        ctx.bottomBar.setVisibility(View.VISIBLE);
    }
}
