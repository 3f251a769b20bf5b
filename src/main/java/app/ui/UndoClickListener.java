package app.ui;

import android.view.View;

import java.util.List;
import java.util.Stack;

public final class UndoClickListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public UndoClickListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        x4.j_2 canvas = ctx.canvasHolder.h;
        v4.a history = canvas.b;
        // Only the newest history entry is undone. With no entries, nothing happens.
        if (history.a() > 0)
        {
            // Read without removing, so a drawing layer stays in the history list across stroke
            // undos.
            View removedView = (View) ((List) history.b).get(history.a() - 1);
            // a drawing layer undoes its last stroke instead of being removed
            if (removedView instanceof x4.f_2)
            {
                x4.f_2 drawingView = (x4.f_2) removedView;
                Stack shapes = drawingView.a;
                // The layer stays on the canvas even with no shapes left. Its listener is told in
                // either case.
                if (!shapes.empty())
                {
                    ((Stack) drawingView.b).push(shapes.pop());
                    drawingView.invalidate();
                }
                x4.d_2 listener = drawingView.e;
                if (listener != null) listener.a(drawingView);
                shapes.empty();
                return;
            }
            // Any other view leaves both the history list and the canvas, and goes onto history.c,
            // where RedoClickListener finds it.
            View removedBitmap = (View) ((List) history.b).remove(history.a() - 1);
            canvas.a.removeView(removedView);
            ((Stack) history.c).push(removedView);
            boolean typedTag = removedView.getTag() instanceof x4.g0_2;
        }
        history.a();
    }
}
