/*
 * Adds an optional sliding side menu and profile broadcast handling to BaseFragmentActivity.
 * onCreate builds the menu from getMenuResId() and calls setupSlidingMenu; when that id is 0 or
 * less, no menu is built and the receiver setup in onResume is skipped. While a menu exists,
 * onResume registers the two profile receivers and, 1 s later, broadcasts to each when stored
 * profile data is present. onPause and onDestroy unregister the receivers and null the fields so a
 * later onResume registers new ones. BaseApplication.appContext points at this activity after
 * onCreate and onResume, and at the application context after onDestroy.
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

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.UserSession;

import farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu;

import ir.apgol.sidaassistant.R;

public abstract class SlidingMenuFragmentActivity extends BaseFragmentActivity {


    /**
     * Set in onCreate from getMenuResId(); stays -1 until then.
     */
    public int menuResId = -1;
    /**
     * Null when getMenuResId() is 0 or less; onResume and onMenuOpened check it before use.
     */
    public SlidingMenu slidingMenu;
    /**
     * Each receiver field is non-null only from its registration in onResume until a successful
     * unregister in onPause or onDestroy.
     */
    public ProfileUpdateReceiver profileUpdateReceiver;
    public ProfileImageSyncReceiver profileImageSyncReceiver;
    public Menu menu;

    /**
     * Initialises the app object if needed, makes this activity the BaseApplication context and
     * applies a fade transition before the receiver setup.
     */
    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onResume() {
        if (!RaldaLiaApp.initialized) {
            RaldaLiaApp app = RaldaLiaApp.getApp();
            // initialized is checked again after getApp(), so initApp runs only when obtaining the
            // app has not already set it.
            if (!RaldaLiaApp.initialized)
                app.initApp();
            else
                app.getClass();
        }
        BaseApplication.appContext=this;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (slidingMenu != null) {
            // Receivers are created only when both fields are null, the state onCreate starts in
            // and onPause restores.
            if ((profileUpdateReceiver == null)&&(profileImageSyncReceiver == null)) {
                profileUpdateReceiver = new ProfileUpdateReceiver(this);
                profileImageSyncReceiver = new ProfileImageSyncReceiver(this);
                registerReceiver(profileUpdateReceiver, new IntentFilter("ir.fallon.profileupdate"));
                UserSession model = RaldaLiaApp.profileModel;
                // profileModel and storeModel must be non-null. The delayed broadcast carries pid
                // "1", which ProfileUpdateReceiver accepts for any user.
                if (RaldaLiaApp.storage.readUserJson(model.userCode)!=null)
                {
                    // Posted 1000 ms later on DeviceUtils.mainHandler, after the receiver above is
                    // registered, and only when storage holds JSON for the current user code.
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent =
                                    new Intent("ir.fallon.profileupdate").putExtra("pid", "1");
                            sendBroadcast(intent);
                        }
                    }, 1000L);
                }

                registerReceiver(profileImageSyncReceiver, new IntentFilter("ir.fallon.profileupdate.image.sync"));
                // The image sync broadcast uses the same 1000 ms delay and is sent only when the
                // profile has a picture URI.
                if (model.getPictureUri() != null)
                {
                    DeviceUtils.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent2 =
                                    new Intent("ir.fallon.profileupdate.image.sync").putExtra("pid", "1");
                            sendBroadcast(intent2);

                        }
                    }, 1000L);

                }

            }
        }

        super.onResume();

    }

    /**
     * Builds the menu only for a positive getMenuResId(); otherwise it returns before
     * setupSlidingMenu, so that hook is never called.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseApplication.appContext = this;
        slidingMenu = null;
        if ((menuResId = getMenuResId()) <= 0) {
            return;
        }
        slidingMenu = new SlidingMenu(this, null);
        slidingMenu.setFadeDegree(0.85F);
        slidingMenu.setMode(0);
        slidingMenu.setMenu(menuResId);
        slidingMenu.setBehindWidthRes(R.dimen.sliding_menu_width);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.a(this);
        // The menu layout must contain ImgUserProfile, since findViewById returns null otherwise
        // and the listener call below fails.
        View userProfileView = slidingMenu.findViewById(R.id.ImgUserProfile);

        userProfileView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the profile activity class configured on RaldaLiaApp, or Profile
                        // when none is set, then calls c() on the menu 500 ms later.
                        Class<?> profileActivity = RaldaLiaApp.profileActivity;
                        Class<?> profileClass = profileActivity == null ? Profile.class : profileActivity;
                        Intent profileActivityIntent = new Intent(SlidingMenuFragmentActivity.this, profileClass);
                        SlidingMenuFragmentActivity.this.startActivity(profileActivityIntent);
                        Handler handler =
                                new Handler();
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        slidingMenu.c();
                                    }
                                },
                                500L);
                    }
                });

        setupSlidingMenu();
    }


    /**
     * Unregisters both receivers and ignores unregister errors. Each field is nulled only when its
     * unregister succeeds, so the next onResume can register new ones.
     */
    @Override
    public void onPause(){
        if(profileImageSyncReceiver!=null) {
            try {
                unregisterReceiver(profileImageSyncReceiver);
                profileImageSyncReceiver=null;
            }
            catch (Exception ex)
            {

            }
        }
        if(profileUpdateReceiver!=null) {
            try {
                unregisterReceiver(profileUpdateReceiver);
                profileUpdateReceiver=null;
            }
            catch (Exception ex)
            {

            }
        }
        super.onPause();
    }
    /**
     * Points BaseApplication.appContext at the application context instead of this activity, then
     * unregisters any receiver that onPause left registered.
     */
    @Override
    public final void onDestroy()
    {
        Context appContext=getApplicationContext();
        if(appContext!=null) {
            BaseApplication.appContext=appContext;
        }
        else
        {
             appContext=BaseApplication.appContext;
        }
        if(profileImageSyncReceiver!=null) {
            try {
                unregisterReceiver(profileImageSyncReceiver);
                profileImageSyncReceiver=null;
            }
            catch (Exception ex)
            {

            }
        }
        if(profileUpdateReceiver!=null) {
            try {
                unregisterReceiver(profileUpdateReceiver);
                profileUpdateReceiver=null;
            }
            catch (Exception ex)
            {

            }
        }
        super.onDestroy();
    }

    /**
     * Calls d() on the menu when one exists. A request with featureId -1 and a null menu returns
     * true without reaching the superclass.
     */
    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        SlidingMenu sm=slidingMenu;
        if(sm!=null)                        {
            sm.d();

        }
        if (featureId == -1 && menu == null) {
            return true;
        }
        return super.onMenuOpened(featureId, menu);
    }
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
    public abstract String getBackStackName();
    public abstract void setupSlidingMenu();

    public abstract void onMenuStateChanged();

    public abstract void onProfileUpdated();

    /**
     * A value of 0 or less disables the sliding menu, setupSlidingMenu and the profile receivers.
     */
    public abstract int getMenuResId();

}
