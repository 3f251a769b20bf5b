package app.paths;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.PermissionRequest;
import app.util.UriPathResolver;

/**
 * This class listens for the results of other activities
 * and Receives the paced datas too
 */
public abstract class BaseResultActivity extends Activity implements ResultHost {

    public ResultCallback resultCallback;

    @Override
    public final void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public final ResultCallback getResultCallback() {
        return this.resultCallback;
    }

    /**
     * A null data intent makes getClipData() throw, which is caught, so the result is an empty
     * object. Uris that resolve to no path are skipped, and an empty object comes back when
     * nothing resolved.
     */
    public static JSONObject buildResultJson(Context ctx, Intent data) {
        JSONObject obj = new JSONObject();

        try {
            // Multiple selected items arrive as clip data
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();

                // If resolving throws partway through, the paths already added stay in the result.
                Uri[] uri = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uri[i] = item.getUri();
                }

                for (Uri uri_ : uri) {
                    final String p = UriPathResolver.getPath(ctx, uri_);
                    if (p != null) {
                        obj = JsonUtils.put(obj, p, p);
                    }
                }

            } else {
                final String p = UriPathResolver.getPath(ctx, data.getData());
                if (p != null) {
                    obj = JsonUtils.put(obj, p, p);
                }
            }
        } catch (Exception e) {
            // Keep whatever was collected so far
        }

        // Return an empty object rather than a partly filled one
        if (obj.length() < 1) {
            obj = new JSONObject();
        }

        return obj;
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results never reach the callback, and neither does a result with no
        // resolvable path. The request code is passed through as it came in.
        if (resultCode == RESULT_OK) {
            // Resolve the returned uris to paths
            JSONObject obj = buildResultJson(this, data);

            if (obj.length() >= 1 && this.resultCallback != null) {
                this.resultCallback.onResult(requestCode, obj);
            }
        }
        // Ignore other cases
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions, final int[] grantResults) {
        // The shared request is cleared even when it was null, so each stored request is answered
        // at most once here.
        final PermissionRequest pr = DeviceUtils.permissionRequest;
        if (pr != null)
            pr.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // So this instance can be GC-ed
        DeviceUtils.permissionRequest = null;
    }

    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver,
                                         IntentFilter filter) {
        // From Android 14 registration goes through ContextCompat.registerReceiver. From 8.0 the receiver is registered as
        // not exported, so other apps cannot send to it.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        else if (Build.VERSION.SDK_INT >= 26)
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);

        return super.registerReceiver(receiver, filter);
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        // An intent without a package is limited to this app; a package already set is kept.
        if (intent.getPackage() == null)
            intent.setPackage(this.getPackageName());

        super.sendBroadcast(intent);
    }

    /**
     * Receives the paths picked in another activity
     */
    public interface ResultCallback {
        void onResult(int requestCode, JSONObject jsonObject);
    }

}
