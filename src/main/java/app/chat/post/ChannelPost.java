/*
 * Binds a channel post by supplying the channel layout and chat type, and on single tap opens a
 * popup menu over the tapped text to reply, edit, copy, share a link or save the text. The menu
 * resource depends on the inherited canEdit flag, and the actions use the inherited postCode,
 * getContainer() and send…Broadcast methods.
 */
package app.chat.post;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import ir.apgol.sidaassistant.R;

import app.paths.DeviceUtils;

import androidx.fragment.app.FragmentActivity;

import app.storage.PermissionHelper;

import org.json.JSONObject;

import app.config.RaldaLiaApp;
import app.galveren.SaveTextCallback;
import app.paths.BaseApplication;

public final class ChannelPost extends MessengerPostHolder {

    public ChannelPost(FragmentActivity activity, JSONObject post) {
        super(activity, post);
    }

    @Override
    public int getDefaultPostLayout() {
        return R.layout.fallon_com_messenger_pattern_chat_view_channels;
    }

    public String getChatType() {
        return "Channels";
    }

    @Override
    public final void onSingleTap(final View v) {
        // The tapped view is cast to TextView, so onSingleTap must only be wired to the post's
        // text view; each action reads the text when the item is clicked.
        final TextView txtTextView = (TextView) v;
        PopupMenu popupMenu = new PopupMenu(getActivity(), txtTextView);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_action_replay) {
                    sendReplayBroadcast();
                } else if (item.getItemId() == R.id.popup_action_edit) {
                    sendEditBroadcast();
                } else if (item.getItemId() == R.id.popup_action_copy) {
                    DeviceUtils.copyToClipboard("Post Text", txtTextView.getText().toString());
                    BaseApplication.showResourceToast(R.string.str_text_copyed);
                } else if (item.getItemId() == R.id.popup_action_share) {
                    // The shared link is built from postCode by the container's API, not from the
                    // displayed text.
                    String postLink = getContainer().getApi().buildAnswerUrl(postCode);
                    DeviceUtils.shareText(getActivity(), "Post WebLink" , postLink);
                } else if (item.getItemId() == R.id.popup_action_save) {
                    // Saving needs storage permission: with it the text goes straight to
                    // storage.shareFile named postCode plus .txt (postCode 42 gives 42.txt);
                    // without it a SaveTextCallback holding the text is handed to the permission
                    // request.
                    if (PermissionHelper.hasStoragePermission(getActivity())) {
                        RaldaLiaApp.storage.shareFile(getActivity(), "" + postCode + ".txt", txtTextView.getText().toString());
                    } else {
                        PermissionHelper.requestStoragePermission(
                                getActivity(), new SaveTextCallback(ChannelPost.this, txtTextView.getText().toString())
                        ).request();
                    }
                }

                // Returning false tells PopupMenu the click was not consumed; the chosen action
                // has already run above.
                return false;
            }
        });

        MenuInflater menuInflater = popupMenu.getMenuInflater();

        // canEdit picks the inflated menu resource and so which of the handled ids can appear; ids
        // missing from that menu never reach the listener.
        if (canEdit) {
            menuInflater.inflate(R.menu.fallon_com_messenger_post_text_popup_menu_channels, popupMenu.getMenu());
        } else {
            menuInflater.inflate(R.menu.fallon_com_messenger_post_text_popup_menu_channels_others, popupMenu.getMenu());
        }

        popupMenu.show();
    }

}
