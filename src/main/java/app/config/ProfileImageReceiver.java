/*
 * Receives the profile-image sync broadcast for a SlidingMenuActivity, reloads the user picture
 * into the menu header and notifies the activity. The activity registers it in onResume and
 * removes it in onPause.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.profile.UserSession;

import ir.apgol.sidaassistant.R;

public final class ProfileImageReceiver extends BroadcastReceiver {
   public final SlidingMenuActivity activity;

   public ProfileImageReceiver(SlidingMenuActivity activity) {
      this.activity = activity;
   }

   @Override
   @SuppressLint({"SuspiciousIndentation"})
   public final void onReceive(Context context, Intent intent) {
      // The pid must be the current user's code or "1"; the activity itself sends "1" to force a
      // refresh. Broadcasts without a pid are ignored.
      String pid = intent.getStringExtra("pid");
      if (pid != null) {
         UserSession profile = RaldaLiaApp.profileModel;
         if (pid.equals(profile.getUserCode()) || pid.equals("1")) {
            SlidingMenuActivity menuActivity = this.activity;
            View menuView = menuActivity.slidingMenu;
            // slidingMenu stays null when the activity has no menu layout, so nothing is drawn in
            // that case.
            if (menuView != null) {
               profile.loadCurrentPicture((ImageView)menuView.findViewById(R.id.ImgUserProfile), (ProgressBar)menuActivity.slidingMenu.findViewById(R.id.PrgProfileImageDownload));
               menuActivity.onImageUpdated();
            }

         }
      }
   }
}
