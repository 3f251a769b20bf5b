/*
 * Click handler that closes the attach-options panel and then opens the system picker for a phone
 * contact. The SDK level decides how the picker is launched.
 */
package telvorix.routers;

import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;

import app.chat.post.ChatActivity;
import app.paths.DeviceUtils;
import app.storage.SlidePanel;

/**
 * Opens the system contact picker from the chat composer.
 */
public final class PickContactClickListener implements View.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerChatFragment chatFragment;

    public PickContactClickListener(TelvoRixRouterMessenger.MessengerChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View view) {
        SlidePanel attachOptions = TelvoRixRouterMessenger.MessengerChatFragment.attachOptions;
        if (attachOptions.visible) {
            attachOptions.hide();
        }
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // On Android R or newer the shared ChatActivity.resultLauncher starts the picker; older
        // versions go through the fragment's startActivityForResult with a fixed request code.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.R)) {
            ChatActivity.resultLauncher.launch(it);
        } else {
            chatFragment.startActivityForResult(it, 252525);
        }
    }
}
