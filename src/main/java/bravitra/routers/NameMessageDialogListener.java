/*
 * Completes a template message once the user confirms the name dialog opened by
 * ContactNameClickListener. The typed name is quoted and put into the template, then wrapped in a
 * message JSON. That message is queued on the messenger fragment only if it belongs to the chat
 * currently open.
 */
package bravitra.routers;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import app.json.JsonUtils;

import app.chat.post.ChatActivity;
import app.chat.post.ChatStore;
import app.config.DownloadItemBase;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class NameMessageDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    public NameMessageDialogListener(BraviTraMessengerRouter.MessengerFragment messengerfragment, EditText edittext, String messagepost)
    {
		super();
		chatActivity = messengerfragment;
		nameInput = edittext;
		template = messagepost;
	}

	// Puts the quoted name in place of "....." in the template and sends it
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
    {
        Editable input_text =nameInput.getText();
        String messagetxt = input_text.toString();
        // An empty name sends nothing, and the dialog still closes.
        if (messagetxt.length() > 0)
        {
            messagetxt = ViewUtils.concatThreeBuilder("'", messagetxt, "'");
            // Every "....." is replaced, so the name "Sam" turns "Invite ..... now" into "Invite
            // 'Sam' now"; a template without the marker is sent unchanged.
            messagetxt = template.replace(".....", messagetxt);
            // Unlike the untagged-button path, the result is always stored under "text", whatever
            // its length.
            JSONObject messagearg = JsonUtils.putString(new JSONObject(), "text", messagetxt);
            String messageid = (new StringBuilder("prepared_")).append(StringUtils.randomInt(1000, 9999999)).toString();
            FragmentActivity basectivity = chatActivity.getHostActivity();
            String currentChatId = ChatActivity.currentChatId;
            JSONObject jsoncontent = ChatStore.buildMessageJson(basectivity, currentChatId, messageid, messagearg);
            String discussionId = DownloadItemBase.getDiscussion(jsoncontent);
            String currentDiscussionId = ChatActivity.currentChatId;
            if (currentDiscussionId != null && currentDiscussionId.equals(discussionId))
                chatActivity.addPendingMessage(messageid, jsoncontent);
        }
    }

    public final BraviTraMessengerRouter.MessengerFragment chatActivity;
    public final EditText nameInput;
    public final String template;
}
