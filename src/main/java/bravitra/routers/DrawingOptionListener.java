/*
 * Handles the drawing option in the attach panel; it only hides the panel when it is visible, and
 * starts nothing else.
 */
package bravitra.routers;

import android.view.View;

import bravitra.routers.BraviTraMessengerRouter.MessengerFragment;

public final class DrawingOptionListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (MessengerFragment.attachOptions.visible) {
            MessengerFragment.attachOptions.hide();
        }
    }
}
