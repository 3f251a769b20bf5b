/*
 * Handles a text reply to an attach request. If the parsed JSON holds an "attached" object, that
 * object is saved to the search model's item database and the stored payload goes to the
 * delegate's onText. If not, the same payload goes to the delegate's onBytes instead.
 */
package app.config;

import android.content.Context;

import app.json.JsonUtils;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class AttachmentCallback extends ContextCallback {
    public final ContextCallback delegate;
    public final String payload;

    public AttachmentCallback(final Context context, final ContextCallback callback, final String key, final String payload) {
        super(context);
        this.delegate = callback;
        this.payload = payload;
    }

    /**
     * Byte replies are ignored; only onText does any work.
     */
    @Override
    public final void onBytes(final byte[] data) {
    }

    @Override
    public final void onText(final String body) {
        final JSONObject response = ApiClientBase.parseJsonObject(body);
        final JSONObject attached = JsonUtils.getJsonObject("attached", response);
        final String fallbackText = payload;
        final ContextCallback target = delegate;
        if (attached == null) {
            if (target != null) {
                target.onBytes(fallbackText.getBytes());
            }
            return;
        }
        RaldaLiaApp.searchModel.database.saveItem(null, attached);
        if (target != null) {
            target.onText(fallbackText);
        }
    }
}
