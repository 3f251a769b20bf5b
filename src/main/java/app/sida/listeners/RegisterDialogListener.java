/*
 * Dialog button handler that closes its dialog, starts Registeration from the stored activity, and
 * finishes that activity only when finishOnOk was set at construction.
 */
package app.sida.listeners;

import raldalia.activities.Registeration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/** Opens the Registeration activity and optionally finishes the current activity. */
public final class RegisterDialogListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final boolean finishOnOk;

    public RegisterDialogListener(Activity activity, boolean finishOnOk) {
        this.activity = activity;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, Registeration.class);
        activity.startActivity(intent);
        // With finishOnOk false, the calling activity stays in the back stack beneath
        // registration.
        if (finishOnOk) {
            activity.finish();
        }
    }
}
