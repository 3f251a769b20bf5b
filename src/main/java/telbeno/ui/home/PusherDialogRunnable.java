package telbeno.ui.home;

import telvorix.activities.ActivitySidaPointsPusher;

/**
 * Shows the pusher's login dialog on the fragment's activity. ProfileSelectClickListener posts it with a
 * delay.
 */
public final class PusherDialogRunnable implements Runnable {
    public final ProfileSelectClickListener parent;

    public PusherDialogRunnable(ProfileSelectClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // If the fragment is detached by then, getActivity() returns null.
        if (parent.parent.fragment.getActivity() == null) {
            return;
        }
        ActivitySidaPointsPusher.createLoginDialog(parent.parent.fragment.getActivity(), null, false).create().show();
    }
}
