/*
 * Turns an invite request's JSON reply into a long toast of its "message" text. A null reply, or
 * one without that key, shows a generic failure toast; byte and text replies are ignored.
 */
package app.melsaro;

import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import app.paths.BaseApplication;
import app.json.JsonUtils;

public final class  InviteCallback extends ContextCallback
{
    @Override
    public void onBytes(byte[] response) {}
    @Override
    public void onText(String response){}

    @Override
    public void onJson(JSONObject json)
    {
        if((null == json) || (false == json.has("message")))
        {
            BaseApplication.showResourceToast(R.string.str_action_faild);
            return;
        }


        final String message = JsonUtils.getString("message", json);
        BaseApplication.showLongToast(message);
    }
}
