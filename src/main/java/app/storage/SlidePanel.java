/*
 * Slides a view up into place or down out of sight with 500 ms translate animations spanning the
 * view's current height. The visible field tracks the intended state, while hiding relies on
 * HideOnAnimationEnd to make the view invisible after the slide finishes.
 */
package app.storage;

import android.view.View;
import android.view.animation.TranslateAnimation;

public final class SlidePanel {

    public final View view;
    public boolean visible = false;

    public final void toggle() {
        // The state is re-read from the view itself, so toggle stays correct even if visibility
        // was changed elsewhere.
        this.visible = ( view.getVisibility()==View.VISIBLE );
        float h = view.getHeight();
        if ( this.visible ) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, h);
            animation.setDuration(500);
            animation.setAnimationListener( new HideOnAnimationEnd(this) );
            view.startAnimation(animation);
            this.visible = false;
        }
        else {
            // The view must be visible before the slide-in starts, otherwise the animation would
            // play unseen.
            view.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, 0, h, 0);
            animation.setDuration(500);
            view.startAnimation(animation);
            this.visible = true;
        }
    }

    public final void show() {
        float h = view.getHeight();
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0,h, 0);
        animation.setDuration(500);
        view.startAnimation(animation);
        this.visible = true;
    }

    public final void hide() {
        float h = view.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, h);
        animation.setDuration(500);
        animation.setAnimationListener( new HideOnAnimationEnd(this) );
        view.startAnimation(animation);
        this.visible = false;
    }


    public SlidePanel( View mView ) {
        this.view = mView;
        if ( this.view==null ) {
            return;
        }
        this.visible = false;
        this.view.setVisibility(View.INVISIBLE);
    }
}
