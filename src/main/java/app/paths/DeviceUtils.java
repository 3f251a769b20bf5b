/*
 * Static Android helpers that share state through public static fields. clipboardManager,
 * connectivityManager and vibrator are only read here, so they must be assigned before the helpers
 * that use them are called. The methods build and start intents to view, share or pick content,
 * using FileProvider URIs from getFileUri. Picking first checks access through PermissionHelper
 * and, if needed, stores a PermissionRequest in permissionRequest that wraps a task to resume the
 * pick. Other helpers check whether a package is installed, report connectivity, look up a local
 * IPv4 address, vibrate, and build a user agent string.
 */
package app.paths;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.storage.PermissionChecker;
import app.storage.PermissionHelper;
import app.storage.RationaleChecker;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import app.util.PermissionRequest;

public class DeviceUtils {
    public static WindowManager windowManager;
    /**
     * Read by copyToClipboard without a null check.
     */
    public static ClipboardManager clipboardManager;
    public static Handler mainHandler;
    public static MediaPlayer mediaPlayer;
    public static MediaRecorder mediaRecorder;
    public static InputMethodManager inputMethodManager;
    /**
     * Read by isNetworkConnected, and so also by getLocalIpAddress.
     */
    public static ConnectivityManager connectivityManager;
    public static String lastFilePath;
    public static int fileSelectCode;
    public static String clipboardText;
    public static String lastCachedText;
    /**
     * Holds the request most recently started by pickFile, pickImage or pickImageWithCallback;
     * each call replaces it.
     */
    public static PermissionRequest permissionRequest;
    public static int requestCode;
    /**
     * If this is null, vibrate does nothing.
     */
    public static Vibrator vibrator;
    /**
     * For package "a.b" the authority is "a.b.fileprovider", which must match a FileProvider
     * declared for the app.
     */
    public static Uri getFileUri(Context context, String filePath) {
            String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(context, authority, new File(filePath));
    }


    /**
     * With release "13", manufacturer "Foo" and model "X1", this gives "Mozilla/5.0 (Linux;Android
     * 13; Foo X1)".
     */
    public static String getUserAgent() {
        return "Mozilla/5.0 (Linux;Android " + Build.VERSION.RELEASE + "; " + getDeviceName() + ")";
    }



    /**
     * Despite its name, url is a local file path, because it is turned into a FileProvider URI.
     */
    public static void openFile(Context context, String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = DeviceUtils.getFileUri(context, url);
        // A null mimeType is derived from the path by StorageHelper.
        if (mimeType == null)  mimeType = StorageHelper.getMimeType(url);
        intent.setType(mimeType);
        // Intent.setType clears the data, so setDataAndType must come after it for the URI to be
        // kept.
        intent.setDataAndType(contentUri, mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String getDeviceName() {
        String manufacturer =  Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "Unknown Brand";
        }
        String model =  Build.MODEL;
        if (model == null) {
            model = "Unknown Model";
        }
        // Manufacturer "foo" with model "Foo X1" returns only the model, since the model already
        // starts with the brand (compared case-insensitively); model "X1" would give "Foo X1"
        // instead.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * A null name counts as installed, so a null target passes this check.
     */
    public static boolean isPackageInstalled(final Context context, final String packagename) {

        if (null == packagename) {
            return true;
        }

        final PackageManager packageManager = context.getPackageManager();

        // several lookups are tried in turn; any match counts as installed

        Iterator<ApplicationInfo> applications;

        try {
            // Any exception from this full listing is swallowed, and the later lookups are still
            // tried.
            applications = packageManager.getInstalledApplications(0).iterator();
            while (applications.hasNext()) {
                if (applications.next().packageName.equalsIgnoreCase(packagename)) {
                    return true;
                }
            }
        } catch (Exception ignored) {

        }

        try {
            // Unlike the list scans, this lookup matches the exact name, not ignoring case.
            if (packageManager.getPackageInfo(packagename, PackageManager.GET_META_DATA) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        // Matches the name against the package of each launcher activity.
        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = packageManager.queryIntentActivities(baseIntent, 0);

        for (ResolveInfo resolveinfo : list) {
            if (resolveinfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(packagename)) {
                return true;
            }
        }

        // No launch intent means false. Otherwise the package counts as installed only if that
        // intent resolves to at least one default activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent == null) {
            return false;
        }

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;

    }

    public static void pickFile(final Activity activity, final int requestCode, final String title) {

        if (!PermissionHelper.isSupported(activity, "*/*")) {
            // The PickMultipleFilesTask carries the same arguments, so the pick can resume once
            // the request completes.
            permissionRequest = PermissionHelper.requestPermission(activity, new PickMultipleFilesTask(activity, requestCode, title));
            permissionRequest.start();
            return;
        }

        if (DeviceUtils.isSdkAtLeast(android.os.Build.VERSION_CODES.R)) {
            // On SDK 30 and above only a toast is shown, and no picker is started.
            BaseApplication.showLongToast("File Picker Wont Work : SDK >= 30 ");
            return;
        }

        Intent pickFile = new Intent(Intent.ACTION_GET_CONTENT);
        pickFile.setType("*/*");
        pickFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(pickFile, title) , requestCode);
    }

    /**
     * The picked image returns to the activity's onActivityResult with requestCode.
     */
    public static void pickImage(Activity activity, final int requestCode) {

        final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String readStorage =  Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!PermissionHelper.isGranted(readStorage, activity)) {
            // If READ_EXTERNAL_STORAGE is not granted, the pick is wrapped in a PickImageTask and
            // a permission request is started instead.
            permissionRequest = PermissionHelper.requestPermission(activity,  new PickImageTask(requestCode, activity, contentUri));
            permissionRequest.start();
            return;
        }

        Intent i = new Intent(Intent.ACTION_PICK, contentUri);
        i = Intent.createChooser(i, "Select A Picture");

        activity.startActivityForResult(i, requestCode);

    }
    /**
     * The result goes to the launcher's callback instead of onActivityResult.
     */
    public static void pickImageWithCallback(Activity activity, ActivityResultLauncher<Intent> launcher) {

        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String mimeType = "image/*";

        if (PermissionHelper.isSupported(activity, mimeType)) {

            Intent gallery = new Intent(Intent.ACTION_PICK, uri);

            gallery.setDataAndType(uri, mimeType);
            gallery.putExtra(Intent.EXTRA_TITLE, "Select A Picture");

            launcher.launch(gallery);

            return;
        }

        PickImageIntentTask handler = new PickImageIntentTask(uri, launcher);

        // SDK 33 and above needs READ_MEDIA_IMAGES; older versions need READ_EXTERNAL_STORAGE.
        final String[] permissions = new String[]{
                DeviceUtils.isSdkAtLeast(33) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE

        };

        PermissionChecker permissionChecker = new PermissionChecker(activity);

        RationaleChecker basicRationaleChecker = new RationaleChecker(activity);

        if (activity == null) {
            throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
        }

        // The PickImageIntentTask holds the URI and launcher, so it can launch the gallery once
        // the request goes through.
        permissionRequest = new PermissionRequest(activity, 127, permissions, handler, permissionChecker, basicRationaleChecker);

        permissionRequest.start();

    }


    /**
     * Gives a 20 ms pulse and returns quietly when vibrator is unset or the device has no
     * vibrator.
     */
    public static void vibrate(Context context) {
        if (null == context) {
            context = BaseApplication.getAppContext();
        }
        if (vibrator == null) {
            return;
        }
        if (!vibrator.hasVibrator()) {
            return;
        }

        // On SDK 26 and above a one-shot VibrationEffect at default amplitude is used; older
        // versions use the duration overload, with any exception swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            return;
        }

        try {
            vibrator.vibrate(20);
        } catch (Exception ignored) {

        }

    }

    public static void copyToClipboard(String label, final String str) {

        // A null string leaves the clipboard as it is.
        if (null == str) {
            return;
        }

        ClipData clip = ClipData.newPlainText(label, str);
        clipboardManager.setPrimaryClip(clip);

    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static void shareLink(String link) {

        if (link == null)
            return;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        // The same anchor markup is also placed in EXTRA_STREAM.
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, "<a href='"+link+"'> Post Link </a>");
        sendIntent.putExtra(Intent.EXTRA_STREAM, "<a href='"+link+"'> Post Link </a>");


        // The chooser is started from the application context, not from a caller-supplied
        // context, so it needs a new task.
        Context context = BaseApplication.getAppInstance();
        Intent chooser = Intent.createChooser(sendIntent, "Share Link");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareText(final Activity activity, final String title, final String content) {
        // Null content starts nothing; title is used both as the EXTRA_TITLE extra and as the
        // chooser title.
        if (null == content) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        final String mimeType = "text/plain";
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(intent, title);
        activity.startActivity(shareIntent);

    }



    /**
     * This returns false when there is no active network or no capabilities.
     */
    public static boolean isNetworkConnected() {

        NetworkCapabilities capabilities;
        Network network = DeviceUtils.connectivityManager.getActiveNetwork();

        if (null != network) {
            capabilities = DeviceUtils.connectivityManager.getNetworkCapabilities(network);
            // A VPN transport makes this return false, even if Wi-Fi or cellular is also present.
            if (null != capabilities && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return false;
            }
            // Otherwise the network counts as connected if it uses Wi-Fi, cellular, Ethernet or
            // Bluetooth transport.
            if (null != capabilities &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                            )
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when isNetworkConnected is false. Otherwise it scans interfaces and their
     * addresses in enumeration order and returns the first non-loopback IPv4 address. It returns
     * "" when none is found or when any exception occurs.
     */
    @SuppressLint({"DefaultLocale", "SuspiciousIndentation"})
    public static String getLocalIpAddress()  {

        if (!DeviceUtils.isNetworkConnected()) {
            return null;
        }

        boolean ipv4;
            String host;
            try {

                Collection<NetworkInterface> networkInterfaces;
                networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                Iterator<NetworkInterface> it = networkInterfaces.iterator();
                while (it.hasNext()) {

                    Collection<InetAddress> inetAddresses;
                    inetAddresses = Collections.list(it.next().getInetAddresses());

                    Iterator<InetAddress> iter = inetAddresses.iterator();
                    while (iter.hasNext()) {

                        InetAddress inetAddress = iter.next();

                        if (!inetAddress.isLoopbackAddress()) {
                            host = inetAddress.getHostAddress();
                            // addresses without ':' are IPv4
                            ipv4 = host.indexOf(':') < 0;

                            if (ipv4) {
                                return host;
                            }
                        }

                    }

                }

            } catch (Exception ignored) {

            }


        return "";

    }

    /**
     * Integer division truncates, so 1999 ms gives 1 second.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
