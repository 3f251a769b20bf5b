package app.ui;

import android.view.View;

public final class RedoClickListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public RedoClickListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        // Mirrors UndoClickListener: only the newest redo entry is used, and an empty redo stack
        // does nothing.
        ctx.imageEditor.redo();
    }
}
