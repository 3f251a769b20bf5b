/*
 * Animation listener that makes its SlidePanel's view invisible when the animation ends, so a
 * slide-out leaves the view hidden instead of jumping back into place.
 */
package app.storage;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    @Override public final void onAnimationRepeat(Animation animation) {}
    @Override public final void onAnimationStart(Animation animation) {}
    @Override public final void onAnimationEnd(Animation animation) {
        this.panel.view.setVisibility(View.INVISIBLE);
    }
    public final SlidePanel panel;
    public HideOnAnimationEnd(SlidePanel p) {
        this.panel = p;
    }
}
