package affiliation;

import app.config.ApiClientBase;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Hands a reply that parses as a JSON object to the wrapped callback's onJson; other replies are
 * dropped.
 */
public final class CartCallbackAdapter extends ContextCallback {
    public final ContextCallback callback;

    public CartCallbackAdapter(ContextCallback callback) {
        super(callback.context);
        this.callback = callback;
    }

    @Override
    public final void onText(String response) {
        JSONObject json = ApiClientBase.parseJsonObject(response);
        if (json != null) {
            callback.onJson(json);
        }
    }

    @Override
    public final void onBytes(byte[] response) {
    }
}
