/*
 * Handles the contact popup menu. Each choice reads the user id stored as the clicked view's tag
 * and does one of three things: passes it to the screen's contact callback, opens the messenger
 * with it as the current chat, or sends an online-game invite whose outcome InviteCallback
 * reports.
 */
package handlers;

import bravitra.routers.BraviTraMessengerRouter;

import quavotec.activities.Contacts;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.chat.post.ChatActivity;

import app.melsaro.FriendlyOffersFragment;

import ir.apgol.sidaassistant.R;

public final class ContactMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final Contacts contacts;
    public final View view;

    public ContactMenuListener(Contacts contacts, View view) {
        this.contacts = contacts;
        this.view = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.cam_compare) {
            int requestMode = Contacts.requestMode;
            contacts.contactCallback.onText(view.getTag().toString());
        } else if (item.getItemId() == R.id.cam_chats) {
            Intent intent = new Intent(contacts, BraviTraMessengerRouter.class);
            // The chat id is set before the activity starts, so it already holds this contact's id
            // when the new screen opens.
            ChatActivity.currentChatId = view.getTag().toString();
            contacts.startActivity(intent);
        } else if (item.getItemId() == R.id.cam_invite) {
            String userId = view.getTag().toString();
            FriendlyOffersFragment.startOnlineGame(contacts, new InviteCallback(), userId);
        }
        return false;
    }
}
