/*
 * Draws the straight segments passed to setLines, all with one black Paint of stroke width 5 that
 * is created on the first draw. setWillNotDraw(false) in the constructor makes onDraw run for this
 * plain View. A null array and null entries are skipped, and nothing is drawn in the layout
 * editor's edit mode.
 */
package raldalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineDrawingView extends View {

    /**
     * Endpoints are in this view's canvas coordinates, as passed to drawLine.
     */
    public static final class Line {
        public final float startX;
        public final float startY;
        public final float stopX;
        public final float stopY;

        public Line(float startX, float startY, float stopX, float stopY) {
            this.startX = startX;
            this.startY = startY;
            this.stopX = stopX;
            this.stopY = stopY;

        }
    }

    public Line[] lines;
    public Paint paint;


    public LineDrawingView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setWillNotDraw(false);
    }

    public void setLines(Line[] lines) {
        // Keeps the given array as is and does not invalidate, so changes appear on the next
        // redraw.
        this.lines = lines;

    }


    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Check if in edit mode

        if (this.isInEditMode())
            return;

        if (this.paint == null) {

            this.paint = new Paint();
            this.paint.setColor(Color.BLACK);
            this.paint.setStrokeWidth(5);

        }

        if (this.lines != null) {
            for (final Line line : this.lines) {

                if (line != null)
                    canvas.drawLine(line.startX, line.startY, line.stopX, line.stopY, this.paint);

            }
        }

    }
}
