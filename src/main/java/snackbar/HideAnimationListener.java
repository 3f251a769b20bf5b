/*
 * Animator listener for a BaseTransientBottomBar that, when its animation starts, fades the
 * content layout's a_3 view, and its b view when visible, from opaque to transparent using the
 * layout's interpolator c; when the animation ends it calls bar.c().
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class HideAnimationListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar bar;

    @Override
    public final void onAnimationStart(Animator animator) {
        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) bar.j;
        snackbarContentLayout.a_3.setAlpha(1.0f);
        // Both fades share this duration and have no start delay, so they begin together with the
        // listened animation.
        long duration = (long) bar.b;
        snackbarContentLayout.a_3
                .animate()
                .alpha(0.0f)
                .setDuration(duration)
                .setInterpolator(snackbarContentLayout.c)
                .setStartDelay(0)
                .start();
        // A b that is not VISIBLE keeps its alpha untouched.
        if (snackbarContentLayout.b.getVisibility() == View.VISIBLE) {
            snackbarContentLayout.b.setAlpha(1.0f);
            snackbarContentLayout.b
                    .animate()
                    .alpha(0.0f)
                    .setDuration(duration)
                    .setInterpolator(snackbarContentLayout.c)
                    .setStartDelay(0)
                    .start();
        }
    }


    public HideAnimationListener(BaseTransientBottomBar bar, int i) {

        this.bar = bar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        bar.c();
    }
}
