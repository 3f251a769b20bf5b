/*
 * FragmentActivity base that turns successful activity results into a JSON object of picked file
 * paths and passes it, with the original request code, to the ResultCallback set through
 * setResultCallback. Permission results go to the pending DeviceUtils.permissionRequest, which is
 * then cleared. Receivers are registered unexported where the platform allows, and unaddressed
 * broadcasts are limited to this package.
 */
package app.paths;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import app.paths.BaseResultActivity.ResultCallback;
import app.util.PermissionRequest;

import org.json.JSONObject;

/**
 * This class listens for the results of other activities
 * and Receives the paced datas too
 */
@SuppressWarnings("deprecation")
public abstract class BaseResultComponent extends FragmentActivity
        implements ResultHost {

    /**
     * May stay null; results are then resolved but dropped.
     */
    public ResultCallback resultCallback;

    @Override
    public final void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public final ResultCallback getResultCallback() {
        return this.resultCallback;
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Resolve the returned uris to paths
            JSONObject obj = BaseResultActivity.buildResultJson(this, data);
            // Returning here when no path resolved also skips super.onActivityResult for that
            // result.
            if (obj.length() == 0) return;
            if (resultCallback != null) {
                resultCallback.onResult(requestCode, obj);
            }
        }
        // Super method
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions, final int[] grantResults) {
        // Read once, given the result, then cleared, so each PermissionRequest gets at most one
        // callback.
        final PermissionRequest pr = DeviceUtils.permissionRequest;
        if (pr != null) pr.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Tag null to it so this instance can be GC-ed
        DeviceUtils.permissionRequest = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 14 ContextCompat.registerReceiver does the registration. From 8.0 the receiver is not exported, so
        // other apps cannot send to it.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        else if (Build.VERSION.SDK_INT >= 26)
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);

        return super.registerReceiver(receiver, filter);
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        // Assumes a non-null intent; an unaddressed one is limited to this package.
        if (intent.getPackage() == null)
            intent.setPackage(this.getPackageName());

        super.sendBroadcast(intent);
    }
}
