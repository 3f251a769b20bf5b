/*
 * Handles a pick from the profile list dialog: it records the chosen position and its text on the
 * pusher, dismisses the dialog, and 250 ms later resumes the flow through continuePushing().
 */
package app.sida.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import app.paths.DeviceUtils;

import telvorix.activities.ActivitySidaPointsPusher;

/** Dialog click listener that stores the selected item and continues the pusher flow. */
public final class ProfileChoiceListener implements DialogInterface.OnClickListener {

    public final ActivitySidaPointsPusher pusher;
    public final String[] items;

    public ProfileChoiceListener(ActivitySidaPointsPusher pusher, String[] items) {
        this.pusher = pusher;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which must be a list position inside items; a button constant such as a negative value
        // would make items[which] throw.
        pusher.selectedIndex = which;
        pusher.selectedItem = items[which];
        dialog.dismiss();
        Runnable r = new Runnable() {
            @Override
            public final void run() {
                pusher.continuePushing();
            }
        };
        Handler handler = DeviceUtils.mainHandler;
        handler.postDelayed(r, 250L);
    }
}
