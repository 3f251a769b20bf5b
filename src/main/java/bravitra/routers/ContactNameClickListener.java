/*
 * Turns a tap on a prepared-message button into a queued chat message. It first closes the shared
 * prepared-messages panel, then stops with a toast when there is no network. A button with a tag
 * holds a template, so a name dialog is shown and NameMessageDialogListener finishes the send. The
 * text of an untagged button is sent as is.
 */
package bravitra.routers;

import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import app.json.JsonUtils;

import app.chat.post.ChatActivity;
import app.chat.post.ChatStore;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.UiHelper;
import app.storage.SlidePanel;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class ContactNameClickListener implements android.view.View.OnClickListener
{
	public final BraviTraMessengerRouter.MessengerFragment chatActivity;

	public ContactNameClickListener(BraviTraMessengerRouter.MessengerFragment chatactivity)
	{
		super();
		chatActivity = chatactivity;
	}

	@Override
	public final void onClick(android.view.View view)
	{
		Button button = (Button)view;

		SlidePanel preparedmessages = BraviTraMessengerRouter.MessengerFragment.preparedMessages;
		if (preparedmessages.visible)
			preparedmessages.hide();

		if (!DeviceUtils.isNetworkConnected())
		{
			BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
			return;
		}
		String button_text = button.getText().toString();
		// Any non-null tag marks the text as a template; the tag's value itself is not read.
		if (button.getTag() != null)
		{
			// The button text is a template; ask for a name to fill in
			final BraviTraMessengerRouter.MessengerFragment messengerfragment2 = chatActivity;
			EditText messageinput = UiHelper.createStyledEditText(messengerfragment2.getHostActivity());
			messageinput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			FragmentActivity basectivity = messengerfragment2.getHostActivity();
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(basectivity);
			builder.setView(messageinput);
			builder.setTitle(R.string.str_person_name);
			builder.setIcon(R.drawable.icon_profile);
			// The button text is handed over as the template that will receive the typed name.
			builder.setPositiveButton(R.string.str_confirm, new NameMessageDialogListener(messengerfragment2, messageinput, button_text));
			builder.setNeutralButton(R.string.str_cancel, new NoopDialogListener());
			builder.create().show();

		} else
		{
			String messagetext = button_text;
			// Short texts go under "title" and longer ones under "text": "Hi" has 2 characters and
			// becomes a title, while "See you tomorrow" has 16 and becomes text.
			String messagekey = button_text.length() >= 11 ? "text" : "title";
			JSONObject messagextensions = JsonUtils.putString(new JSONObject(), messagekey, messagetext);
			// Builds a local id such as prepared_48213 from a random number drawn by
			// randomInt(1000, 9999999).
			String messageid = (new StringBuilder("prepared_")).append(StringUtils.randomInt(1000, 9999999)).toString();
			FragmentActivity baseactivity = chatActivity.getHostActivity();
			String current_discussion_id = ChatActivity.currentChatId;
			JSONObject messagejson = ChatStore.buildMessageJson(baseactivity, current_discussion_id, messageid, messagextensions);
			String discssionid = DownloadItemBase.getDiscussion(messagejson);
			String currentchatid = ChatActivity.currentChatId;
			// The message is queued only when the discussion read back from the built JSON is the
			// chat currently open.
			if (currentchatid != null && currentchatid.equals(discssionid))
				chatActivity.addPendingMessage(messageid, messagejson);
		}
		return;
	}

}
