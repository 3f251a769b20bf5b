/*
 * Handles a tap on a prepared-message button. It first closes the shared prepared-messages panel,
 * then stops with a toast when there is no network. A tagged button opens a person-name dialog
 * whose confirm handler gets the button's text. Any other button's text is wrapped into message
 * JSON by syncModel.buildMessageJson under a fresh "prepared_" id, and it is queued in the
 * fragment only when that message belongs to the chat that is open now.
 */
package telvorix.routers;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.chat.post.ChatActivity;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.UiHelper;
import app.storage.SlidePanel;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Click on a prepared-message button: a tagged button's text is a template, whose name is asked
 * for first; any other button's text is sent as it stands.
 */
public final class PurchaseCallback implements View.OnClickListener {
    /**
     * Supplies the host context for the dialog and the input field, and receives pending messages.
     */
    public final TelvoRixRouterMessenger.MessengerChatFragment chatFragment;

    public PurchaseCallback(TelvoRixRouterMessenger.MessengerChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View view) {
        Button button = (Button) view;
        // The panel is a static field of MessengerChatFragment, so it is shared. It is hidden
        // before the network check, so it closes even when the send is then refused.
        SlidePanel preparedMessages = TelvoRixRouterMessenger.MessengerChatFragment.preparedMessages;
        if (preparedMessages.visible) {
            preparedMessages.hide();
        }
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }
        String text = button.getText().toString();
        // Only the tag's presence matters here; its value is never read.
        if (button.getTag() != null) {
            EditText nameInput = UiHelper.createStyledEditText(chatFragment.getHostContext());
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            new AlertDialog.Builder(chatFragment.getHostContext())
                    .setView(nameInput)
                    .setTitle(R.string.str_person_name)
                    .setIcon(R.drawable.icon_profile)
                    .setPositiveButton(R.string.str_confirm, new PreparedMessageDialogListener(chatFragment, nameInput, text))
                    .setNeutralButton(R.string.str_cancel, new NoOpDialogListener())
                    .create().show();
            return;
        }
        // Short texts go out as a title, longer ones as the message text.
        JSONObject json = JsonUtils.putString(new JSONObject(), text.length() >= 11 ? "text" : "title", text);
        // The id is "prepared_" followed by a number drawn by StringUtils.randomInRange(1000,
        // 9999999).
        String chatId = "prepared_" + StringUtils.randomInRange(1000, 9999999);
        json = RaldaLiaApp.syncModel.buildMessageJson(chatFragment.getHostContext(), ChatActivity.currentChatId, chatId, json);
        // The current chat id is read again after the JSON is built. A message whose discussion
        // differs, or a null current chat, adds nothing here.
        String currentChatId = ChatActivity.currentChatId;
        if (currentChatId != null && currentChatId.equals(DownloadItemBase.getDiscussion(json))) {
            chatFragment.addPendingMessage(chatId, json);
        }
    }
}
