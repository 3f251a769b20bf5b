/*
 * Long-click listener that returns false, leaving every long click unconsumed.
 */
package app.chat.post;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
