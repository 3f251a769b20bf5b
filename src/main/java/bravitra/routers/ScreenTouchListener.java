/*
 * Handles clicks on the touch area around the attach panel by hiding the panel when it is visible.
 */
package bravitra.routers;

import android.view.View;

import bravitra.routers.BraviTraMessengerRouter.MessengerFragment;

public final class ScreenTouchListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (MessengerFragment.attachOptions.visible) {
            MessengerFragment.attachOptions.hide();
        }
    }
}
