package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.Callable;

import app.storage.PermissionChecker;
import app.storage.RationaleChecker;

/**
 * One runtime-permission request. start() runs onGranted at once when granted answers true, and
 * otherwise asks for permissions with requestCode; the host activity hands the answer to
 * onRequestPermissionsResult, which runs onGranted when every permission was granted. rationale
 * answers whether the user has refused before; the request asks again either way.
 */
public final class PermissionRequest {
    public final Activity activity;
    public final int requestCode;
    public final String[] permissions;
    public final Runnable onGranted;
    public final Callable granted;
    public final Callable rationale;

    public PermissionRequest(Activity activity, int requestCode, String[] permissions, Runnable onGranted,
                             Callable granted, Callable rationale) {
        if (activity == null) {
            throw new IllegalArgumentException("You must provide activity or fragment or onRequest, isPermissionGranted and canShowRationale.");
        }
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.granted = granted;
        this.rationale = rationale;
        // The checkers are built before the permissions are known, so they get them here.
        if (granted instanceof PermissionChecker) {
            ((PermissionChecker) granted).permissions = permissions;
        }
        if (rationale instanceof RationaleChecker) {
            ((RationaleChecker) rationale).permissions = permissions;
        }
    }

    public final void start() {
        boolean isGranted;
        try {
            isGranted = (Boolean) granted.call();
        } catch (Exception e) {
            isGranted = false;
        }
        if (isGranted) {
            onGranted.run();
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public final void request() {
        start();
    }

    public final void show() {
        start();
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled.
        if (requestCode != this.requestCode || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onGranted.run();
    }
}
