/*
 * Clears a highlighted post's background; it is posted two seconds after a replied-to post is
 * highlighted.
 */
package app.chat.post;

import android.view.View;

public final class ReplayHighlightReset implements Runnable {
    private final View view;

    public ReplayHighlightReset(View v) {
        this.view = v;
    }

    @Override
    public void run() {
        view.setBackgroundColor(0);
    }
}
