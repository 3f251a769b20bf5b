package app.ui;

import android.view.View;

import java.util.List;
import java.util.Stack;

public final class RedoClickListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public RedoClickListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        x4.j_2 canvas = ctx.canvasHolder.h;
        v4.a history = canvas.b;
        Stack redoViews = (Stack) history.c;
        // Mirrors UndoClickListener. Only the newest redo entry is used, and an empty redo stack
        // does nothing.
        if (redoViews.size() > 0)
        {
            // Peeked, not popped, so a drawing layer stays on the redo stack across stroke redos.
            View editedView = (View) redoViews.get(redoViews.size() - 1);

            // a drawing layer redoes its last stroke instead of being re-added
            if (editedView instanceof x4.f_2)
            {
                x4.f_2 drawingView = (x4.f_2) editedView;
                Stack redoShapes = drawingView.b;
                if (!redoShapes.empty())
                {
                    ((Stack) drawingView.a).push(redoShapes.pop());
                    drawingView.invalidate();
                }
                x4.d_2 listener = drawingView.e;
                if (listener != null) listener.b(drawingView);
                redoShapes.empty();
                return;
            }
            // Any other view is popped and re-added to the canvas and to the end of the history
            // list, so the next undo reaches it first.
            View redoView = (View) redoViews.pop();
            canvas.a.addView(editedView);
            ((List) history.b).add(editedView);
            boolean typedTag = editedView.getTag() instanceof x4.g0_2;
        }
        redoViews.size();
    }
}
