/*
 * Dialog button handler that chains dialogs: the current one is dismissed, and 250 ms later on the
 * main thread a fresh builder from ActivitySidaPointsPusher.buildProfileDialog is created and
 * shown for the stored activity.
 */
package app.sida.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import app.paths.DeviceUtils;

import telvorix.activities.ActivitySidaPointsPusher;

/** Dismisses the current dialog, then shows the dialog from ActivitySidaPointsPusher.buildProfileDialog after 250 ms. */
public final class ShowDialogListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ShowDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Runnable r = new Runnable() {
            @Override
            public final void run() {
                // buildProfileDialog returns a builder, so each click creates a new dialog instead
                // of reusing an earlier one.
                ActivitySidaPointsPusher.buildProfileDialog(activity).create().show();
            }
        };
        Handler handler = DeviceUtils.mainHandler;
        handler.postDelayed(r, 250L);
    }
}
