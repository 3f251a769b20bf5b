/*
 * Handles the server reply to a message edit. It reads the edit object, saves it to the chat
 * store, and broadcasts its code with either success or failed so views can reload that message.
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

public final class EditMessageCallback extends ContextCallback {
    /**
     * Set to null by the only constructor, so the onJson forwarding below never runs.
     */
    public final ContextCallback callback;

    public EditMessageCallback(FragmentActivity baseActivity) {
        super(baseActivity);
        this.callback = null;
    }

    @Override
    public final void onText(String jsonString) {
        JSONObject mObj = ApiClientBase.parseJsonObject(jsonString);
        Intent intent = new Intent("com.example.app.messenger.chat.message.synced");
        JSONObject cObj = JsonUtils.getObject("edit", mObj);
        String code = DownloadItemBase.getCode(cObj);
        intent.putExtra("edit_message", code);
        intent.putExtra("code", code);
        // The edit fails when the reply has no edit object or that object has no code.
        if (cObj == null || code == null) {
            MessengerApi.buildJsonUrl("chat/edit");
            intent.putExtra("failed", true);
        } else {
            intent.putExtra("success", true);
        }
        RaldaLiaApp.syncModel.saveChat(cObj);
        BaseApplication.sendToOwnPackage(context, intent);
        if (callback != null) {
            callback.onJson(cObj);
        }
    }

    @Override
    public final void onBytes(byte[] bArr) {
    }
}
