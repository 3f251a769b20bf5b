/*
 * Click handler that closes the attach-options panel and posts a quick-game challenge into the
 * open chat. It builds JSON under the quick_game key with the current game name, a caption and a
 * filter. The sync model then completes the message, which is queued only if it belongs to the
 * current chat.
 */
package telvorix.routers;

import android.view.View;

import app.chat.post.ChatActivity;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.melsaro.GameFragmentBase;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import app.paths.BaseApplication;
import app.storage.SlidePanel;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Sends a quick-game challenge message to the current chat.
 */
public final class QuickGameClickListener implements View.OnClickListener {
    public final TelvoRixRouterMessenger.MessengerChatFragment chatFragment;

    public QuickGameClickListener(TelvoRixRouterMessenger.MessengerChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View v) {
        SlidePanel att = TelvoRixRouterMessenger.MessengerChatFragment.attachOptions;
        if (att.visible) {
            att.hide();
        }
        // The local id is quickGame_ plus a random number from randomInRange(1000, 9999999).
        String chatId = "quickGame_" + StringUtils.randomInRange(1000, 9999999);
        String gameName = GameFragmentBase.currentGameName;
        JSONObject json = JsonUtils.nest(gameName, "quick_game");
        json = JsonUtils.putString(json, "game_name", gameName);
        json = JsonUtils.putString(json, "text", BaseApplication.getStringOrEmpty(R.string.str_quick_game) + " : " + BraviTraApp.subApp.getGameTextOutput());
        // The filter joins the user code and the chat id, e.g. user 42 in chat abc gives 42_abc.
        json = JsonUtils.putString(json, "game_filter", RaldaLiaApp.profileModel.getUserCode() + "_" + ChatActivity.currentChatId);
        json = RaldaLiaApp.syncModel.buildMessageJson(chatFragment.getHostContext(), ChatActivity.currentChatId, chatId, json);
        String discussion = DownloadItemBase.getDiscussion(json);
        String thisChatId = ChatActivity.currentChatId;
        // A message for another discussion is not added locally, and neither is any message when
        // no chat is open.
        if (thisChatId != null && thisChatId.equals(discussion)) {
            chatFragment.addPendingMessage(chatId, json);
        }
    }
}
