/*
 * Turns the JSON reply to an online-game invite into a long toast.
 */
package handlers;

import app.paths.BaseApplication;

import app.storage.ContextCallback;

import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class InviteCallback extends ContextCallback {
    @Override
    public final void onText(String responseText) {

    }

    @Override
    public final void onJson(JSONObject response) {
        // A reply that carries a message shows that server text; a null reply, or one without a
        // message, falls back to the generic action-failed string.
        if (response != null && response.has("message")) {
            BaseApplication.showLongToast(JsonUtils.getString("message", response));
        } else {
            BaseApplication.showResourceToast(R.string.str_action_faild);
        }
    }

    @Override
    public final void onBytes(byte[] responseBytes) {

    }
}
