/*
 * Runnable that scrolls the owner's ScrollView to its bottom edge with fullScroll(FOCUS_DOWN).
 */
package app.config;

import android.widget.ScrollView;

public final class ScrollToBottomTask implements Runnable {
    public final PostListFragment owner;

    public ScrollToBottomTask(final PostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
