/*
 * Listens for profile broadcasts on behalf of one SlidingMenuFragmentActivity. A broadcast matches
 * when its "pid" extra equals the current user's code from RaldaLiaApp.profileModel, or is "1". A
 * match updates the activity's sliding menu, and is dropped if that menu is null.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.profile.UserSession;

import ir.apgol.sidaassistant.R;

/**
 * Refreshes the menu's picture and user name, then calls onProfileUpdated.
 */
public final  class ProfileUpdateReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; its slidingMenu holds the views that are refreshed.
     */
    public final SlidingMenuFragmentActivity activity;

    public ProfileUpdateReceiver(SlidingMenuFragmentActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String selectedProfile = intent.getStringExtra("pid");
        // Broadcasts without a pid are ignored.
        if (selectedProfile == null) return;
        UserSession model = RaldaLiaApp.profileModel;
        // "1" acts as a wildcard and matches any user. The menu must contain TxtUserName.
        if (selectedProfile.equals(model.getUserCode()) || selectedProfile.equals("1")) {
            if (activity.slidingMenu != null) {
                model.loadCurrentPicture((ImageView) activity.slidingMenu.findViewById(R.id.ImgUserProfile),
                (ProgressBar) activity.slidingMenu.findViewById(R.id.PrgProfileImageDownload));


                 ((TextView) activity.slidingMenu.findViewById(R.id.TxtUserName)).setText(model.getGuestName());
                 // Runs after the name is set, so the activity sees the updated menu.
                 activity.onProfileUpdated();

            }

        }
    }

}
