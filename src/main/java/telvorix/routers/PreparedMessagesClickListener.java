/*
 * Click handler on the prepared-messages overlay that hides the shared prepared-messages panel
 * when it is visible, so tapping the backdrop dismisses it.
 */
package telvorix.routers;

import android.view.View;

import app.storage.SlidePanel;

/**
 * Closes prepared-messages panel when tapping outside.
 */
public final class PreparedMessagesClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        SlidePanel preparedMessages = TelvoRixRouterMessenger.MessengerChatFragment.preparedMessages;
        if (preparedMessages.visible) {
            preparedMessages.hide();
        }
    }
}
