/*
 * Handles the try-again button of the failed-creation notice: it dismisses the dialog and, 250 ms
 * later on the main thread, runs a CreateRetryRunnable that repeats the creation request.
 */
package app.sida.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import app.paths.DeviceUtils;

/** Try-again button inside the create dialog: dismiss + delayed retry runnable. */
public final class CreateRetryListener implements DialogInterface.OnClickListener {

    /**
     * Carries the original request's arguments, which CreateRetryRunnable reads back.
     */
    public final ProfileCreateHandler handler;

    public CreateRetryListener(ProfileCreateHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Runnable r = new CreateRetryRunnable(this);
        Handler mainHandler = DeviceUtils.mainHandler;
        mainHandler.postDelayed(r, 250L);
    }
}
