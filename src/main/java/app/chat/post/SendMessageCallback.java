/*
 * Handles the reply to sending a message. It takes the send object and broadcasts its Designation
 * and code with success, or the locally kept designation with failed. The views can then match the
 * reply to the pending copy that buildMessageJson returned.
 */
package app.chat.post;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class SendMessageCallback extends ContextCallback {
    /**
     * Client id sent as new-msg[Designation]; used when the reply carries none.
     */
    public final String designation;
    /**
     * Set to null by the only constructor, so onJson is never forwarded.
     */
    public final ContextCallback callback;

    public SendMessageCallback(FragmentActivity baseActivity, String designation) {
        super(baseActivity);
        this.designation = designation;
        this.callback = null;
    }

    @Override
    public final void onText(String jsonString) {
        Intent intent = new Intent("com.example.app.messenger.chat.message.synced");
        String messageDesignation;
        JSONObject tempMObj = JsonUtils.getObject("send",
                ApiClientBase.parseJsonObject(jsonString));

        messageDesignation = JsonUtils.getString("Designation", tempMObj);
        // The send fails when the reply has no send object or that object lacks a Designation.
        if (tempMObj == null || messageDesignation == null) {
            MessengerApi.buildJsonUrl("chat/send");
            intent.putExtra("failed", true);
            messageDesignation = this.designation;
        } else {
            intent.putExtra("success", true);
            intent.putExtra("code", DownloadItemBase.getCode(tempMObj));
        }
        intent.putExtra("Designation", messageDesignation);
        // Stores the sent message in _chats.
        RaldaLiaApp.syncModel.saveChat(tempMObj);
        BaseApplication.sendToOwnPackage(context, intent);
        if (callback != null) {
            callback.onJson(tempMObj);
        }
    }

    @Override
    public final void onBytes(byte[] bArr) {
    }
}
