package app.ui;

import android.view.View;

public final class UndoClickListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public UndoClickListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        // Only the newest history entry is undone: a drawing layer undoes its last stroke, any
        // other view leaves the canvas for the redo stack. With no entries, nothing happens.
        ctx.imageEditor.undo();
    }
}
