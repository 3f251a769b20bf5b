/*
 * Restart button handler that calls BaseApplication.killApp for the given registration activity
 * 500 ms after the click, from the main handler.
 */
package app.ui;

import raldalia.activities.Registeration;

import android.content.DialogInterface;

import app.paths.DeviceUtils;
import app.paths.BaseApplication;

public final class RelaunchActivityListener implements DialogInterface.OnClickListener {
    public final Registeration activity;

    public RelaunchActivityListener(Registeration reg) {
        activity = reg;
    }//ctr

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The delay lets the click return and the dialog handle the press before killApp runs.
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.killApp(activity);
            }
        }, 500);
    }
}//class
