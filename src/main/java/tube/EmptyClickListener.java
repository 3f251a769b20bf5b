/*
 * View click listener with an empty handler, so clicks on its views have no effect.
 */
package tube;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    // Intentionally does nothing.
  }
}
