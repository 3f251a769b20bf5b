/*
 * Handles a messages sync reply. It writes the discussion list file, stores each item, caches
 * profiles, and broadcasts which sections arrived, then passes the parsed reply to the wrapped
 * callback if there is one. Each section is optional and is checked separately.
 */
package app.chat.post;

import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class MessagesSyncCallback extends ContextCallback {
    /**
     * Wrapped callback; it may be null, and is then skipped.
     */
    public final ContextCallback callback;

    public MessagesSyncCallback(ContextCallback contextCallback) {
        this.callback = contextCallback;
    }

    @Override
    public final void onText(String jsonString) {
        Intent intent = new Intent("com.example.app.messenger.messages.synced");
        JSONObject mObj = ApiClientBase.parseJsonObject(jsonString);
        JSONObject items = JsonUtils.getObject("items", mObj);
        JSONObject profiles = JsonUtils.getObject("profiles", mObj);
        JSONObject discs = JsonUtils.getObject("discs", mObj);
        // Success is set by whichever section is present, so a reply with none of the three is
        // broadcast without success.
        if (discs != null) {
            intent.putExtra("discs", true);
            intent.putExtra("success", true);
            RaldaLiaApp.syncModel.writeFile(discs.toString(), "me_discs.xml");
        }
        String[] jsonKeys = JsonUtils.getKeys(items);
        if (jsonKeys != null) {
            intent.putExtra("items", true);
            intent.putExtra("success", true);
            // Items go to the base table through saveObject with a null table, not to _chats.
            for (String keyItem : jsonKeys) {
                JSONObject itemObj = JsonUtils.getObject(keyItem, items);
                if (itemObj != null) {
                    RaldaLiaApp.syncModel.saveObject(null, itemObj);
                }
            }
        }
        String[] items2 = JsonUtils.getKeys(profiles);
        if (items2 != null) {
            intent.putExtra("profiles", true);
            intent.putExtra("success", true);
            for (String keyItem : items2) {
                JSONObject itemObj = JsonUtils.getObject(keyItem, profiles);
                if (itemObj != null) {
                    if (keyItem != null) {
                        // A profile is cached only when its key equals its own writer field. An
                        // exception while reading is ignored, so one bad entry does not stop the
                        // loop.
                        if (itemObj.has("writer")) {
                            try {
                                if (keyItem.equals(itemObj.getString("writer"))) {
                                    RaldaLiaApp.storage.writeUserJson(keyItem, itemObj.toString());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        BaseApplication.sendToOwnPackage(null, intent);
        if (this.callback != null) {
            // The callback gets a fresh parse of the reply text, not the objects read above.
            this.callback.onJson(ApiClientBase.parseJsonObject(jsonString));
        }
    }

    @Override
    public final void onBytes(byte[] bArr) {
    }
}
