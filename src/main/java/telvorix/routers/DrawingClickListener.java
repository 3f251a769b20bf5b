/*
 * Click handler for the drawing option that only hides the shared attach-options panel if visible;
 * it starts nothing else.
 */
package telvorix.routers;

import android.view.View;

import app.storage.SlidePanel;

/**
 * Closes the attach options panel after selecting drawing.
 */
public final class DrawingClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        SlidePanel attachOptions = TelvoRixRouterMessenger.MessengerChatFragment.attachOptions;
        if (attachOptions.visible) {
            attachOptions.hide();
        }
    }
}
