/*
 * Click listener that does nothing when the view is clicked.
 */
package app.lms;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
