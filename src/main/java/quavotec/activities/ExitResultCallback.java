/*
 * Forwards the text response of the token request to a SetResultRunnable. The main handler runs it
 * 400 ms later, and it returns the result and closes the launcher.
 */
package quavotec.activities;

import app.paths.DeviceUtils;
import app.storage.ContextCallback;

public final class ExitResultCallback extends ContextCallback
{

    public ExitResultCallback(Launcher launcher){
        super();
        this.launcher = launcher;
    }

    @Override
    public final void onText(String s){
        Runnable runnable = new SetResultRunnable(this, s);
        DeviceUtils.mainHandler.postDelayed(runnable, 400L);
    }

    @Override
    public final void onBytes(byte abyte0[]){
    }

    public final Launcher launcher;
}
