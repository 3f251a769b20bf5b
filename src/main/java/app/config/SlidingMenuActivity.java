/*
 * Base screen that attaches a left sliding menu from a layout chosen by the subclass. A tap on the
 * profile picture in the menu opens the profile screen. While the screen is resumed, two broadcast
 * receivers keep the menu's picture and user name current. onCreate builds the menu and then calls
 * initLayout, and each onResume registers the receivers and fires refresh broadcasts. onPause and
 * onDestroy unregister them again. Subclasses supply the menu layout, the page title and the
 * update hooks.
 */
package app.config;

import raldalia.activities.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;

import farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu;

import app.paths.BaseApplication;
import app.profile.UserSession;

import ir.apgol.sidaassistant.R;

public abstract class SlidingMenuActivity extends BaseActivity
{

   public SlidingMenu slidingMenu;
   /**
    * -1 means no menu layout; it is overwritten in onCreate by getMenuLayout.
    */
   public int menuRes;

   public UserProfileReceiver profileUpdateReceiver;
   public ProfileImageReceiver profileImageReceiver;


   public SlidingMenuActivity()
   {
      this.menuRes = -1;
   }


   /* ================= INIT ================= */

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Later static calls such as RaldaLiaApp.getApp resolve through this activity.
      BaseApplication.appContext = this;
      slidingMenu=null;
      menuRes = getMenuLayout();
      // A layout id of zero or less leaves slidingMenu null and returns before initLayout, so such
      // subclasses must set up their views themselves.
      if(menuRes<=0)return;

      slidingMenu = new SlidingMenu(this, null);

      slidingMenu.setFadeDegree(0.85f);
      slidingMenu.setMode(0);
      slidingMenu.setMenu(menuRes);
      slidingMenu.setBehindWidthRes(R.dimen.sliding_menu_width);
      slidingMenu.setTouchModeAbove(0);
      slidingMenu.a(this);

      // Profile image in the menu opens the profile screen
      View nav = slidingMenu.findViewById(R.id.ImgUserProfile);

      nav.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // Falls back to Profile when no profile screen class has been configured.
               Class<?> profileActivity = RaldaLiaApp.profileActivity;
               if(profileActivity==null)
                  profileActivity = Profile.class;
               startActivity(new Intent(SlidingMenuActivity.this,profileActivity));
               // The Handler is bound to the UI thread that runs onClick, and the 500 ms delay
               // lets the new screen start before slidingMenu.c() runs.
               new Handler().postDelayed(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        slidingMenu.c();
                     }
                  }, 500);
            }
         });
      // Subclasses set up their own views
      initLayout();
   }

   public abstract int getMenuLayout();

   public abstract void initLayout();

   /* ================= LIFECYCLE ================= */



   public abstract void onProfileUpdated();

   public abstract void onImageUpdated();


   @Override
   public final void onDestroy()
   {
      // Points the shared context back at the application so it does not keep referring to this
      // dying activity.
      Context ct = getApplicationContext();
      if (ct != null)
         BaseApplication.appContext = ct;
      else
         ct = BaseApplication.appContext;

      // unregisterReceiver throws if a receiver is not registered, for example after onPause has
      // already removed it; the exception is swallowed so teardown continues.
      if(profileImageReceiver != null) {
         try {
            unregisterReceiver(profileImageReceiver);
            profileImageReceiver = null;
         } catch (Exception e) {
         }
      }
      if(profileUpdateReceiver != null) {
         try {
            unregisterReceiver(profileUpdateReceiver);
            profileUpdateReceiver = null;
         } catch (Exception e) {
         }
      }
      super.onDestroy();
   }

   @SuppressLint("SuspiciousIndentation")
   @Override
   public void onResume() {
      // Activities restored without passing through the launcher still get initApp before any
      // module is used.
      if (!RaldaLiaApp.initialized) {
         RaldaLiaApp app = RaldaLiaApp.getApp();
         if (!RaldaLiaApp.initialized) {
            app.initApp();
         }
      }
      BaseApplication.appContext = this;
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      if (slidingMenu != null) {
         // Both receivers are created together, so they are registered only when neither exists,
         // which is after onCreate or after an onPause that removed them.
         if (this.profileUpdateReceiver == null && this.profileImageReceiver == null) {
            this.profileUpdateReceiver = new UserProfileReceiver(this);
            this.profileImageReceiver = new ProfileImageReceiver(this);
            this.registerReceiver(this.profileUpdateReceiver, new IntentFilter("ir.fallon.profileupdate"));
            UserSession profile = RaldaLiaApp.profileModel;
            if (RaldaLiaApp.storage.readUserJson(profile.userCode) != null) {
               // Sends pid "1" so the new receiver immediately refreshes the menu from the stored
               // user data.
               this.sendBroadcast(new Intent("ir.fallon.profileupdate").putExtra("pid", "1"));
            }

            this.registerReceiver(this.profileImageReceiver, new IntentFilter("ir.fallon.profileupdate.image.sync"));
            if (profile.getPictureUri() != null) {
               // Refreshes the menu picture right away when a picture URI is already known.
               this.sendBroadcast(new Intent("ir.fallon.profileupdate.image.sync").putExtra("pid", "1"));
            }
         }
      }

      super.onResume();
   }



   /* ================= MENU ================= */

   @Override
   public final boolean onMenuOpened(int featureId, Menu menu)
   {
      // Calls the sliding menu's d() before the options menu opens. A call with featureId -1 and
      // no menu returns true without reaching the superclass.
      if(slidingMenu!=null)
         slidingMenu.d();
      if(featureId==-1 && menu==null)return true;
      return super.onMenuOpened(featureId, menu);
   }

   @Override
   public final void onStart()
   {
      super.onStart();
   }




   /* ================= INTENT ================= */

   @Override
   public final void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
   }


   /* ================= UI ================= */

   public abstract String getPageTitle();

   @Override
   public void onPause()
   {
      // Both receivers are dropped on every pause so they run only while the screen is visible;
      // onResume re-creates them because the fields become null here.
      if(profileImageReceiver != null) {
         try {
            unregisterReceiver(profileImageReceiver);
            profileImageReceiver = null;
         } catch (Exception e) {
         }
      }
      if(profileUpdateReceiver != null) {
         try {
            unregisterReceiver(profileUpdateReceiver);
            profileUpdateReceiver = null;
         } catch (Exception e) {
         }
      }
      super.onPause();
   }
}
