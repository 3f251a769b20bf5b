/*
 * Dialog button handler for the points-pusher screen that opens Registeration and then always
 * finishes that screen. The constructor accepts only ActivitySidaPointsPusher but keeps it as a
 * plain Activity.
 */
package app.sida.listeners;

import raldalia.activities.Registeration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import telvorix.activities.ActivitySidaPointsPusher;

/** Starts Registeration activity and finishes the pusher. */
public final class RegisterAndFinishListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public RegisterAndFinishListener(ActivitySidaPointsPusher activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, Registeration.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
