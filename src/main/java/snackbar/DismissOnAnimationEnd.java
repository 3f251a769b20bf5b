package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Calls back into the {@link BaseTransientBottomBar} once the animation it listens to has ended.
 */
public final class DismissOnAnimationEnd extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    /**
     * The int argument is not stored; only the bar is kept for the end callback.
     */
    public DismissOnAnimationEnd(BaseTransientBottomBar bar, int i) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Runs once the animation has ended.
        bar.c();
    }
}
