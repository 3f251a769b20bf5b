/*
 * Reports the outcome of a game invite as a toast. It shows the server's "message" text when the
 * JSON reply has one. Otherwise it shows a generic failure string, which is also used for a null
 * reply.
 */
package quavotec.activities;

import android.content.Context;

import app.json.JsonUtils;

import app.paths.BaseApplication;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class GameInviteCallback extends ContextCallback
{

	public GameInviteCallback(Context context)
	{
		super(context);
	}

	@Override
	public final void onText(String s)
	{
	}

	@Override
	public final void onJson(JSONObject jzuserinfoobject)
	{
		if(jzuserinfoobject==null || jzuserinfoobject.has("message")==false)
		{
			BaseApplication.showResourceToast(R.string.str_action_faild);
			return;
		}
		String message= JsonUtils.getString("message",jzuserinfoobject);
		BaseApplication.showLongToast(message);

	}

	@Override
	public final void onBytes(byte[] abyte0)
	{
	}
}
