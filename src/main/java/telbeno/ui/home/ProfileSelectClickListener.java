package telbeno.ui.home;

import android.content.DialogInterface;
import android.content.Intent;

import app.paths.DeviceUtils;

import telvorix.activities.ActivitySidaPointsPusher;

import app.sida.ui.AppStorage;

/**
 * Handles a pick from the profile list. A saved profile opens the pusher with that profile, and
 * the new-profile entry opens it without one.
 */
public final class ProfileSelectClickListener implements  DialogInterface.OnClickListener {
    public final StartPusherClickListener parent;
    public final String[] profiles;
    public final String newProfileLabel;
    public ProfileSelectClickListener(StartPusherClickListener parent, String[] profiles, String newProfileLabel) {
        this.parent = parent;
        this.profiles = profiles;
        this.newProfileLabel = newProfileLabel;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which indexes the same keys array the dialog shows, so both must keep the same order.
        String profile = profiles[which];
        if (!profile.equals(newProfileLabel))
        {

            Intent i = new Intent(parent.fragment.getActivity(), ActivitySidaPointsPusher.class);
            // Labels look like "code - name", and only the part before the first " - " is passed.
            // For example, "p3 - Class A" gives "p3".
            if (profile.contains(" - "))
                profile = profile.split(" - ")[0];
            i.putExtra("saved_profile", profile);

            parent.fragment.getActivity().startActivity(i);

        }
        else {

            // With no log file path, the pusher's login dialog is shown 250 ms later, after the list
            // dialog has been dismissed, instead of the activity.
            if (AppStorage.logFilePath() == null) {
                DeviceUtils.mainHandler.postDelayed(new PusherDialogRunnable(ProfileSelectClickListener.this), 250);
                return;
            }

            Intent i = new Intent(parent.fragment.getActivity(), ActivitySidaPointsPusher.class);
            parent.fragment.getActivity().startActivity(i);
        }

    }
}
