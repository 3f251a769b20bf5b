/*
 * Click handler that hides the shared attach-options panel from MessengerChatFragment when it is
 * visible, and does nothing when it is already hidden.
 */
package telvorix.routers;

import android.view.View;

import app.storage.SlidePanel;

/**
 * Hides the attach-options panel when tapping outside it.
 */
public final class AttachOptionsHideListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        SlidePanel attachOptions = TelvoRixRouterMessenger.MessengerChatFragment.attachOptions;
        if (attachOptions.visible) {
            attachOptions.hide();
        }
    }
}
