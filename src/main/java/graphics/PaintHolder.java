package graphics;

import android.graphics.Paint;

import render.PaintProvider;

/**
 * A <code>PaintProvider</code> that hands out the <code>Paint</code> instance passed to its
 * constructor.
 *
 */
public final class PaintHolder
    implements PaintProvider {


  public final Paint paint;


  /**
   * Constructor.
   *
   * @param paint the <code>Paint</code> instance to hand out.
   */
  public PaintHolder(final Paint paint) {
    this.paint = paint;
  }


  /**
   * Nothing to reset. The same Paint is handed out every time, so caller changes to it persist.
   */
  @Override
  public void reset() {
  }


  @Override
  public Paint getPaint() {
    return this.paint;
  }
}
