/*
 * Splash activity that routes straight on when the app is already initialized, and otherwise picks
 * a screen. A pending update file text brings the update dialog. Sync on with no point file or log
 * path, and update checks enabled, brings the intro layout. Everything else gets a loading layout
 * with a fading, growing logo. The logo runnable reposts itself every 5 ms, calls proceedToMain at
 * tick 450 and stops at 500. proceedToMain waits 500 ms, runs initApp, waits another 500 ms and
 * routes from the launcher.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import raldalia.activities.Registeration;

import app.config.RaldaLiaApp;
import app.config.BaseApp;
import app.paths.DeviceUtils;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

/**
 * Splash screen activity.
 */
public class LauncherActivity  extends BaseApp {
    public int animationTicks = 0;
    /**
     * Intent extra that skips the logo animation.
     */
    public final String cancelExtraKey = "Cancel_Loading";



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initialized flag makes a relaunch skip every splash screen.
        if(RaldaLiaApp.initialized){ //start destination activity once
            RaldaLiaApp.getApp().routeFromLauncher(this);
        }
        else {
            String tmpLogFileName = RaldaLiaApp.storage.updateFileName;
            // Non-null text here means an update is pending, and that case takes priority over all
            // the others.
            String updateFileName = StorageHelper.readFilesDirText(tmpLogFileName);
            String logFileName = RaldaLiaApp.storage.logFilePath();
            if (updateFileName != null) {
                setContentView(R.layout.fallon_view_loading);
                RaldaLiaApp.showUpdateDialog(this);
            }
            else if (RaldaLiaApp.syncEnabled) {
                String intentFileKey = RaldaLiaApp.storage.readPointFile();
                // Goes ahead when both the point-file key and the log path exist, or regardless of
                // them when update checks are off; a present key is copied into the default
                // model's cookie.
                if( (intentFileKey != null && logFileName != null) || !RaldaLiaApp.updateCheckEnabled){
                    if(intentFileKey != null){
                        RaldaLiaApp.defaultModel.cookie = intentFileKey;
                    }
                    Intent intent = getIntent();
                    if(intent == null) {
                        intent = new Intent();
                    }
                    //-----------------------------------------------
                    prepare();
                    //-----------------------------------------------
                    Runnable update = createLogoAnimator();
                    // The cancelExtraKey extra, or a null animator, skips the logo and goes
                    // straight to proceedToMain.
                    if(update != null && !intent.hasExtra(cancelExtraKey)) {
                        setContentView(R.layout.fallon_activity_launcher_loading);
                        // The first tick comes after 5 ms, and each later tick reposts itself at
                        // the same interval.
                        DeviceUtils.mainHandler.postDelayed(update, 5);
                    }
                    else {
                        proceedToMain();
                    }
                } //if
                else {
                    setContentView(R.layout.fallon_activity_launcher_intro);
                }
            } //if
            else {
                //-----------------------------------------------
                prepare();
                prepare();
                //----------------------------------------------
                setContentView(R.layout.fallon_activity_launcher_loading);
                // Here the first tick runs at once on the current thread instead of being posted.
                Runnable update = createLogoAnimator();update.run();
            }
        }
    }//onCreate()


    /**
     * Empty hook called before a loading screen is shown; subclasses may override it.
     */
    public void prepare(){}

    /**
     * Opens registration and finishes the splash, so pressing back does not return to it.
     */
    public void goRegistration(View view) {
        startActivity(new Intent(this, Registeration.class));
        finish();
    }//goRegistration()

    /**
     * @return a runnable to show animation for launcher activity
     */
    public Runnable createLogoAnimator(){
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Looked up on every tick, so the loading layout must already be set or logo is
                // null.
                ImageView logo = findViewById(R.id.ImgAppLogo);
                animationTicks += 5;
                float t = logo.getAlpha();
                // Per tick, alpha rises by 0.0062, capped at 1, and each scale axis grows by
                // 0.005. Over the 100 ticks to 500 the scale grows by 0.5, for example from 1.0 to
                // 1.5.
                t += 0.0062f;
                if(t > 1) t =1;
                logo.setAlpha(t);
                logo.setScaleX(logo.getScaleX() + 0.005f);
                logo.setScaleY(logo.getScaleY() + 0.005f);
                // proceedToMain fires once, at tick 450 after 90 runs, while the animation goes on
                // to tick 500 and then stops reposting.
                if(animationTicks == 450) proceedToMain();
                if(animationTicks == 500) return;
                DeviceUtils.mainHandler.postDelayed(this, 5);
            }
        };
        return update;
    }//createLogoAnimator()

    /**
     * Initializes the application and then calls
     * {@link RaldaLiaApp#routeFromLauncher(android.app.Activity)}
     */
    public void proceedToMain(){
        //run main app init
        DeviceUtils.mainHandler.postDelayed((new Runnable() {
            @Override
            public void run() {
                ///initialize main app
                RaldaLiaApp.getApp().initApp();
                ////continue
                DeviceUtils.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Routes with this activity as the origin about one second after
                        // proceedToMain was called.
                        RaldaLiaApp.getApp().routeFromLauncher(LauncherActivity.this);
                    } //run()
                }, 500);
            } //run()
        }), 500 );
    }//proceedToMain()

}//class
