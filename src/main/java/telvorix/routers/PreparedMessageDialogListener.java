/*
 * Dialog button handler that fills a prepared-message template with the text typed in an EditText
 * and queues the result as a pending message. The sync model completes the message JSON, and the
 * message is added only if its discussion matches ChatActivity.currentChatId.
 */
package telvorix.routers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.chat.post.ChatActivity;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import org.json.JSONObject;

/**
 * Confirmation dialog handler for prepared-message preset buttons.
 */
public final class PreparedMessageDialogListener implements DialogInterface.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerChatFragment chatFragment;
    public final EditText messageInput;
    public final String template;

    public PreparedMessageDialogListener(TelvoRixRouterMessenger.MessengerChatFragment chatFragment, EditText messageInput, String template) {
        this.chatFragment = chatFragment;
        this.messageInput = messageInput;
        this.template = template;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String replacement = messageInput.getText().toString();
        // Empty input sends nothing, whichever button was pressed.
        if (replacement.length() <= 0) return;
        replacement = ViewUtils.concatThreeBuilder("'", replacement, "'");
        // Every five-dot marker in the template becomes the quoted input, e.g. Play ..... now with
        // input Bob gives Play 'Bob' now.
        String text = template.replace(".....", replacement);
        JSONObject json = JsonUtils.putString(new JSONObject(), "text", text);
        // The local id is prepared_ plus a random number from randomInRange(1000, 9999999).
        String chatId = "prepared_" + StringUtils.randomInRange(1000, 9999999);
        json = RaldaLiaApp.syncModel.buildMessageJson(chatFragment.getHostContext(), ChatActivity.currentChatId, chatId, json);
        String discussion = DownloadItemBase.getDiscussion(json);
        String currentChatId = ChatActivity.currentChatId;
        if (currentChatId != null && currentChatId.equals(discussion)) {
            chatFragment.addPendingMessage(chatId, json);
        }
    }
}
