package app.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.util.PermissionRequest;

/**
 * Runtime-permission checks and requests. The requests made here run their Runnable at once when
 * the permissions are held; otherwise the host activity hands the answer to the request.
 */
public final class PermissionHelper {
    private static final int REQUEST_CODE = 125;

    /**
     * What reading shared pictures and files needs on this device: READ_MEDIA_IMAGES from Android
     * 13, READ_EXTERNAL_STORAGE from Android 10, and below that also WRITE_EXTERNAL_STORAGE, which
     * saving to shared storage needs only there.
     */
    private static final String[] STORAGE_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[] { Manifest.permission.READ_MEDIA_IMAGES }
            : Build.VERSION.SDK_INT >= 29
            ? new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }
            : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(String permission, Context context) {
        return hasPermission(permission, context);
    }

    static boolean hasPermissions(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (!hasPermission(permission, context)) {
                return false;
            }
        }
        return true;
    }

    /** Whether saving to shared storage may go ahead: from Android 10 it needs no permission. */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT >= 29 || hasPermissions(STORAGE_PERMISSIONS, context);
    }

    /**
     * Whether picking files of mimeType may go ahead: from Android 13 only pictures need a
     * permission, before that every type needs the storage permissions.
     */
    public static boolean isSupported(Activity activity, String mimeType) {
        return (Build.VERSION.SDK_INT >= 33 && !mimeType.startsWith("image")) || hasPermissions(STORAGE_PERMISSIONS, activity);
    }

    public static PermissionRequest withPermissions(Activity activity, String[] permissions, Runnable onGranted) {
        return new PermissionRequest(activity, REQUEST_CODE, permissions, onGranted,
                new PermissionChecker(activity), new RationaleChecker(activity));
    }

    public static PermissionRequest requestPermissions(Activity activity, String[] permissions, Runnable onGranted) {
        return withPermissions(activity, permissions, onGranted);
    }

    /** A request for STORAGE_PERMISSIONS. */
    public static PermissionRequest requestPermission(Activity activity, Runnable onGranted) {
        return withPermissions(activity, STORAGE_PERMISSIONS, onGranted);
    }

    public static PermissionRequest requestStoragePermission(Activity activity, Runnable onGranted) {
        return requestPermission(activity, onGranted);
    }

    public static PermissionRequest withStoragePermission(Activity activity, Runnable onGranted) {
        return requestPermission(activity, onGranted);
    }

    public static PermissionRequest createRequest(Activity activity, Runnable onGranted) {
        return requestPermission(activity, onGranted);
    }
}
