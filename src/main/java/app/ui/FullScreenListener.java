package app.ui;

import android.view.View;

public final class FullScreenListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public FullScreenListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        // Overlays are hidden first, then the drawing layer is switched into drawing (not
        // erasing) mode and the brush bar is shown.
        ctx.hideBrushAndText();
        ctx.imageEditor.setBrushDrawingMode(true);
        ctx.brushTool.setVisibility(View.VISIBLE);
    }
}
