/*
 * Handles the attach panel's contact option. It hides the attach panel if visible, then starts the
 * system picker for phone-number contacts. On SDK 30 and above the picker goes through the shared
 * ChatActivity.resultLauncher; below that, through the fragment's startActivityForResult.
 */
package bravitra.routers;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import bravitra.routers.BraviTraMessengerRouter.MessengerFragment;

import app.chat.post.ChatActivity;

import app.paths.DeviceUtils;

public final class ContactPickListener implements View.OnClickListener {

    public final MessengerFragment messengerFragment;

    public ContactPickListener(MessengerFragment messengerFragment) {
        this.messengerFragment = messengerFragment;
    }

    @Override
    public final void onClick(View view) {
        if (MessengerFragment.attachOptions.visible) {
            MessengerFragment.attachOptions.hide();
        }
        Intent contactPickerIntent;
        contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        if(DeviceUtils.isSdkAtLeast(30)) {
            ChatActivity.resultLauncher.launch(contactPickerIntent);
        } else {
            // The result comes back to the messenger fragment under request code 252525.
            this.messengerFragment.startActivityForResult(contactPickerIntent, 252525);
        }
    }
}
