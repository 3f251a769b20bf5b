/*
 * Builds a quick-game chat message for the open chat. After hiding the attach panel, it creates a
 * random pending id and puts the current game name, a localized goal text and a filter into a JSON
 * object. The filter joins the user code and the current chat id. The sync model turns that object
 * into a message. The message is queued as pending on the fragment only when its discussion
 * matches the currently open chat.
 */
package bravitra.routers;

import android.view.View;

import bravitra.routers.BraviTraMessengerRouter.MessengerFragment;

import app.chat.post.ChatActivity;
import app.chat.post.ChatStore;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;

import app.melsaro.GameFragmentBase;

import app.json.JsonUtils;

import app.paths.BaseApplication;

import app.storage.StringUtils;

import app.matches.BraviTraApp;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class QuickGameClickListener implements View.OnClickListener {

    public final MessengerFragment messengerFragment;

    public QuickGameClickListener(MessengerFragment messengerFragment) {
        this.messengerFragment = messengerFragment;
    }

    @Override
    public final void onClick(View view) {
        if (MessengerFragment.attachOptions.visible) {
            MessengerFragment.attachOptions.hide();
        }
        // Create new task for current chat room
        String pendingId = "quickGame_" + StringUtils.randomInt(1000, 9999999);
        String currentGame = GameFragmentBase.currentGameName;
        // The "quick_game" key passed here is the key MessengerFragment.createPostView looks for
        // to render the message as a QuickGameItemView.
        JSONObject gameContent = JsonUtils.createObject(currentGame, "quick_game");
        gameContent = JsonUtils.withValue(gameContent, "game_name", currentGame);
        String goalText = BaseApplication.getStringOrEmpty(R.string.str_quick_game) + " : " + BraviTraApp.subApp.getGameTextOutput();
        gameContent = JsonUtils.withValue(gameContent, "text", goalText);
        // The filter joins the user code and the chat id with an underscore, for example user "u1"
        // in chat "c9" gives "u1_c9". A null chat id is concatenated as the text "null".
        String gameFilter = RaldaLiaApp.profileModel.getUserCode() + "_" + ChatActivity.currentChatId;
        gameContent = JsonUtils.withValue(gameContent, "game_filter", gameFilter);
        // Build game object of message
        final ChatStore syncModel = RaldaLiaApp.syncModel;
        JSONObject newMessage = syncModel.buildMessageJson(this.messengerFragment.getHostContext(), ChatActivity.currentChatId, pendingId, gameContent);
        String discussion = DownloadItemBase.getDiscussion(newMessage);
        String currentChatId = ChatActivity.currentChatId;
        // Queuing needs an open chat and a discussion from the built message that equals it. If
        // either fails, the message is built but never added.
        boolean canAutoFlush = currentChatId != null && currentChatId.equals(discussion);
        // Record the task as pending
        if (canAutoFlush) {
            this.messengerFragment.addPendingMessage(pendingId, newMessage);
        }
    }
}
