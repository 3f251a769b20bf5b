/*
 * Animator listener for a BaseTransientBottomBar that, at animation start, fades the content
 * layout's a_3 view, and its b view when visible, from transparent to opaque using the layout's
 * interpolator c; at animation end it calls bar.d().
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class ShowAnimationListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar bar;

    @Override
    public final void onAnimationStart(Animator animator) {
        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) bar.j;
        snackbarContentLayout.a_3.setAlpha(0.0f);
        // The fade lasts bar.a_3 and waits bar.c - bar.a_3, so it finishes as bar.c elapses: with
        // c = 250 and a_3 = 180 it starts after 70 and runs 180.
        long duration = bar.a_3;
        // Fade the content in at the end of the slide
        long delay = bar.c - bar.a_3;
        snackbarContentLayout.a_3
                .animate()
                .alpha(1.0f)
                .setDuration(duration)
                .setInterpolator(snackbarContentLayout.c)
                .setStartDelay(delay)
                .start();
        // A b that is not VISIBLE is neither reset to transparent nor faded.
        if (snackbarContentLayout.b.getVisibility() == View.VISIBLE) {
            snackbarContentLayout.b.setAlpha(0.0f);
            snackbarContentLayout.b
                    .animate()
                    .alpha(1.0f)
                    .setDuration(duration)
                    .setInterpolator(snackbarContentLayout.c)
                    .setStartDelay(delay)
                    .start();
        }
    }

    public ShowAnimationListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        bar.d();
    }
}
