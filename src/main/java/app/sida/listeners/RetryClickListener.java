/*
 * Try-again button of the profile-load notice: it dismisses the dialog and posts a RetryRunnable
 * to the main handler 200 ms later, which repeats the load using this listener's handler.
 */
package app.sida.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import app.paths.DeviceUtils;

/** Dialog button click → schedule retry after delay. */
public final class RetryClickListener implements DialogInterface.OnClickListener {

    public final ProfileResponseHandler handler;

    public RetryClickListener(ProfileResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Runnable r = new RetryRunnable(this);
        Handler handler = DeviceUtils.mainHandler;
        handler.postDelayed(r, 200L);
    }
}
