package app.messenger;

import android.view.View;

/**
 * Turns a plain click into a long click, so both run the view's long-click handling.
 */
public final class LongClickForwarder implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Forward the click as a long click on the view
        view.performLongClick();
    }
}
