package telvorix.routers;

import android.view.View;

import app.storage.SlidePanel;

/**
 * Shows the prepared-messages panel when a chat's prepared-messages button is tapped.
 */
public final class PreparedMessagesToggleListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Static panel set in MessengerChatFragment.onViewReady. The click only opens it and never
        // closes it.
        SlidePanel preparedMessages = TelvoRixRouterMessenger.MessengerChatFragment.preparedMessages;
        if (!preparedMessages.visible) {
            preparedMessages.show();
        }
    }
}
