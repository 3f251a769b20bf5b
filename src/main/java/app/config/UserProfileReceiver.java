/*
 * Receives the profile-update broadcast for a SlidingMenuActivity, refreshes the menu picture and
 * the displayed name, and calls onProfileUpdated. It is registered in onResume and removed in
 * onPause.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.profile.UserSession;

import ir.apgol.sidaassistant.R;

public final class UserProfileReceiver extends BroadcastReceiver {
   public final SlidingMenuActivity activity;

   public UserProfileReceiver(SlidingMenuActivity activity) {
      this.activity = activity;
   }

   @Override
   @SuppressLint({"SuspiciousIndentation"})
   public final void onReceive(Context context, Intent intent) {
      // Only the current user's code or the forced-refresh value "1" is handled; other pids, or
      // none, are ignored.
      String pid = intent.getStringExtra("pid");
      if (pid != null) {
         UserSession profile = RaldaLiaApp.profileModel;
         if (pid.equals(profile.getUserCode()) || pid.equals("1")) {
            SlidingMenuActivity menuActivity = this.activity;
            View menuView = menuActivity.slidingMenu;
            // Updates happen only when the activity built a sliding menu, which must also contain
            // the TxtUserName view, or the cast call below throws.
            if (menuView != null) {
               profile.loadCurrentPicture((ImageView)menuView.findViewById(R.id.ImgUserProfile), (ProgressBar)menuActivity.slidingMenu.findViewById(R.id.PrgProfileImageDownload));
               ((TextView)menuActivity.slidingMenu.findViewById(R.id.TxtUserName)).setText(profile.getGuestName());
               // Lets the subclass react after the header shows the latest picture and guest name.
               menuActivity.onProfileUpdated();
            }

         }
      }
   }
}
