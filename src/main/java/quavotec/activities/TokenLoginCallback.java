/*
 * Hands the token login response to a TokenLoginRunnable posted on the main handler 400 ms later;
 * byte replies are ignored.
 */
package quavotec.activities;

import app.paths.DeviceUtils;
import app.storage.ContextCallback;

public final class TokenLoginCallback extends ContextCallback
{

	public TokenLoginCallback(Launcher launcher)
	{
		super();
		this.launcher = launcher;
	}

	@Override
	public final void onBytes(byte[] abyte0)
	{
	}

	@Override
	public final void onText(String s)
	{
		DeviceUtils.mainHandler.postDelayed(new TokenLoginRunnable(this, s), 400L);
	}

	// Fields
	public final Launcher launcher;
}
