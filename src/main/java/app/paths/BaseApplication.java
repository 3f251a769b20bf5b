/*
 * Application subclass that, in onCreate, publishes itself through static fields (application
 * context, default preferences, editor) so static helpers can show toasts, read resources and
 * colours and write preferences without a context argument. onCreate also fills DeviceUtils static
 * fields with system services, a device identifier and the display size, then registers the toast
 * receiver. Helpers that read appContext or preferencesEditor throw NullPointerException if called
 * before onCreate. Receivers are registered unexported where the platform allows, and unaddressed
 * broadcasts are limited to this package.
 */
package app.paths;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Base application that keeps a static context and the preferences
 * for use outside of activities.
 */
public abstract class BaseApplication extends Application {
    /**
     * Shared by every savePreference* and removePreference call; each commits at once, so writes
     * are synchronous and one key at a time.
     */
    public static SharedPreferences.Editor preferencesEditor;
    public static SharedPreferences preferences;
    /**
     * Set in onCreate; getAppContext and getAppInstance both go through it.
     */
    public static Context appContext;

    /**
     * Displays a message to the user based on the resource id.
     *
     * @param resource The resource id from the R class
     */
    public static void showResourceToast(int resource) {
        getAppContext();
        // Show the resource as a toast
        showResourceIdToast(resource);
    }

    /**
     * If the string lookup throws, for example for an id with no string resource, the toast shows
     * the fallback text; an id of -1 gives an empty message.
     */
    public static void showResourceIdToast(int resourceId) {
        Context context = getAppContext();
        String message = "NULL INT";
        // Resourced message of a resource id
        try {
            message = getStringOrEmpty(resourceId);
        } catch (Exception e) {
            // Keep the fallback message
        }
        showToast(Toast.LENGTH_LONG, context, message);
    }

    /**
     * A null intent is ignored and a null ctx falls back to the application context. The package
     * is set on the caller's own Intent object, so it stays set if that intent is reused.
     */
    public static void sendToOwnPackage(Context ctx, Intent intent) {
        if (intent == null)
            return;

        if (ctx == null)
            ctx = getAppContext();

        if (intent.getPackage() == null)
            intent.setPackage(getAppInstance().getPackageName());

        ctx.sendBroadcast(intent);
    }

    /**
     * Returns -1 only when the lookup throws, such as before onCreate; Resources.getIdentifier
     * itself returns 0 for an unknown name.
     */
    public static int getResourceId(String name, String type) {
        try {
            return getAppResources().getIdentifier(name, type, getAppContext().getPackageName());
        } catch (Exception e) {
            return -1;
        }
    }

    // Resources of the application context
    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    /**
     * Ids other than -1 that have no string make getString throw Resources.NotFoundException to
     * the caller.
     */
    public static String getStringOrEmpty(int resourceId) {
        // -1 marks a missing resource
        if (resourceId == -1)
            return "";

        return getAppContext().getResources().getString(resourceId);
    }

    public static void removePreference(String key) {
        if (key == null) {
            return;
        }

        preferencesEditor.remove(key);
        preferencesEditor.commit();
    }

    /**
     * Null keys are ignored here and in the long and boolean variants; commit writes on the
     * calling thread.
     */
    public static void savePreferenceInt(String key, int value) {
        if (key == null) {
            return;
        }

        preferencesEditor.putInt(key, value);
        preferencesEditor.commit();
    }

    public static void savePreferenceLong(String key, long value) {
        if (key == null) {
            return;
        }

        preferencesEditor.putLong(key, value);
        preferencesEditor.commit();
    }

    /**
     * A null value is ignored rather than stored, so this cannot clear a string; removePreference
     * does that.
     */
    public static void savePreferenceString(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        preferencesEditor.putString(key, value);
        preferencesEditor.commit();
    }

    public static void savePreferenceBoolean(String key, boolean value) {
        if (key == null) {
            return;
        }

        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }

    /**
     * Gets a color across the app
     */
    public static int getAppColor(int color) {
        // Resolves through the application's Context.getColor, so the application theme applies,
        // not an activity's; getColorValue does the same.
        return getAppInstance().getColor(color);
    }

    public static int getColorValue(int color) {
        return getAppInstance().getColor(color);
    }

    /**
     * Kills the application forcefully
     */
    public static void killApp(Context context) {
        // Close all activities
        if (context != null && context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        // Activities are finished first only when an Activity is passed; the process is then
        // killed, with System.exit(1) as a second way to end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Registers the {@code receiver} on the application and
     * unregisters it again after a short delay
     */
    public static void registerAutoUnregisterReceiver(BroadcastReceiver receiver,
                                                      IntentFilter filter) {
        // The SDK split matches registerReceiver.
        BaseApplication ctx = BaseApplication.getAppInstance();
        // API 34 and up use ContextCompat with RECEIVER_NOT_EXPORTED, 26 to 33 pass the same flag
        // to the platform call, older releases register without flags. Registration is on the
        // application so UnregisterTask removes it from the same instance. new Handler() binds to
        // the calling thread's Looper, so call this from a thread that has one; the receiver lives
        // about 1035 ms.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
            ContextCompat.registerReceiver(ctx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        else if (Build.VERSION.SDK_INT >= 26)
            ctx.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            ctx.registerReceiver(receiver, filter);

        // Unregister the receiver after a short delay
        new Handler().postDelayed(new UnregisterTask(receiver), 1035);
    }

    // Shows a toast on the device
    public static void showToast(int length, Context context, String message) {
        // Only the message gets a placeholder; context is used as given.
        if (message == null) {
            message = "Null Message";
        }

        Toast.makeText(context, message, length).show();
    }

    public static void showLongToast(String message) {
        showToast(Toast.LENGTH_LONG, appContext, message);
    }

    /**
     * The static context and preferences are set first because getAppContext and the preference
     * helpers depend on them; super.onCreate runs last. DeviceUtils.mainHandler is bound to the
     * main thread, where Application.onCreate runs.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void onCreate() {
        appContext = getApplicationContext();

        // Preferences init.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        // Context init.
        Context context = getAppContext();

        DeviceUtils.mainHandler = new Handler();
        DeviceUtils.mediaRecorder = null;

        // System Services List
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DeviceUtils.inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        DeviceUtils.vibrator = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);
        DownloadManager downloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        DeviceUtils.clipboardManager = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        DeviceUtils.connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        DeviceUtils.windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        // Initialise start IDs
        @SuppressLint("HardwareIds")
        final String androidId = Settings.Secure.getString(getAppInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Every run of non-digit characters is removed, so "a1b2c3" becomes "123"; lastFilePath
        // gets the identifier unchanged.
        DeviceUtils.lastCachedText = androidId.replaceAll("\\D+", "");
        DeviceUtils.lastFilePath = androidId;
        // Display size init.
        Display display = DeviceUtils.windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Width in pixels goes to requestCode and height to fileSelectCode; a 1080 by 2400 display
        // gives 1080 and 2400.
        DeviceUtils.requestCode = point.x;
        DeviceUtils.fileSelectCode = point.y;
        // Toast receiver
        BroadcastReceiver toastReceiver = new ToastReceiver();
        // Goes through the final registerReceiver override, so on API 26+ only in-app broadcasts
        // reach it; ToastReceiver reads the message from an extra keyed like the action.
        registerReceiver(toastReceiver, new IntentFilter("ir.farsatech.adk.toast_action"));

        super.onCreate();
    }

    public static BaseApplication getAppInstance() {
        // Throws ClassCastException if the running Application is not a BaseApplication.
        return (BaseApplication) appContext.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }

    /**
     * Registers receivers that stay private to this app where the platform allows it
     */
    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Every registerReceiver call on the application passes through here, including the one in
        // onCreate, with the same three-way SDK split as registerAutoUnregisterReceiver.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        else if (Build.VERSION.SDK_INT >= 26)
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);

        return super.registerReceiver(receiver, filter);
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        // Null intents are dropped; unaddressed ones go only to this package, matching
        // sendToOwnPackage.
        if (intent == null)
            return;

        if (intent.getPackage() == null)
            intent.setPackage(this.getPackageName());

        super.sendBroadcast(intent);
    }
}
