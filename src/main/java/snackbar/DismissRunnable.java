/*
 * Runnable that calls c() on the given BaseTransientBottomBar, so that call can be posted to run
 * later.
 */
package snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class DismissRunnable implements Runnable {

    public final BaseTransientBottomBar bar;

    public DismissRunnable(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        bar.c();
    }
}
