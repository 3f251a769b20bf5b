/*
 * Fragment-activity version of ProfileImageReceiver: on a matching pid it reloads the user picture
 * into the host's sliding menu. It then calls the host's onMenuStateChanged instead of
 * onImageUpdated.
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

public final class ProfileImageSyncReceiver extends BroadcastReceiver {
   public final SlidingMenuFragmentActivity activity;

   public ProfileImageSyncReceiver(SlidingMenuFragmentActivity activity) {
      this.activity = activity;
   }

   @Override
   @SuppressLint({"SuspiciousIndentation"})
   public final void onReceive(Context context, Intent intent) {
      // Accepts the current user's code or the forced-refresh value "1"; any other pid, or none,
      // is ignored.
      String pid = intent.getStringExtra("pid");
      if (pid != null) {
         UserSession profile = RaldaLiaApp.profileModel;
         if (pid.equals(profile.getUserCode()) || pid.equals("1")) {
            SlidingMenuFragmentActivity host = this.activity;
            View menuView = host.slidingMenu;
            // Skipped when the host has no sliding menu, because the image and progress views live
            // inside it.
            if (menuView != null) {
               profile.loadCurrentPicture((ImageView)menuView.findViewById(R.id.ImgUserProfile), (ProgressBar)host.slidingMenu.findViewById(R.id.PrgProfileImageDownload));
               host.onMenuStateChanged();
            }

         }
      }
   }
}
