package app.config;

import android.widget.ScrollView;

public final class ScrollToBottomTask implements Runnable {
    public final BaseFragment2 owner;

    public ScrollToBottomTask(final BaseFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
