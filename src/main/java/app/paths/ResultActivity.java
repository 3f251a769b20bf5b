/*
 * AppCompatActivity base that turns picker results into a JSON object of file paths and passes it
 * to a ResultCallback, always with request code 66 whatever code launched the pick. Results arrive
 * either through pickLauncher, registered in onCreate with activityResultHandler, or through the
 * deprecated onActivityResult. On API 30 and up both paths share lastResultTime and drop empty
 * results and any result whose StringUtils.currentTime is 2 or less past the last delivered one.
 * Permission results, receiver registration and broadcasts work as in the other result bases.
 */
package app.paths;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.paths.BaseResultActivity.ResultCallback;
import app.storage.StringUtils;
import app.util.PermissionRequest;

/**
 * Works like {@link BaseResultActivity} but also registers an activity result
 * listener; picked results are delivered with request code 66.
 */
@SuppressWarnings("deprecation")
public class ResultActivity extends AppCompatActivity implements ResultHost {
    /**
     * Starting at -1 lets the first result pass the time check whenever currentTime exceeds 1: at
     * 100, 100 - (-1) = 101 > 2.
     */
    public long lastResultTime = -1;
    public ResultCallback resultCallback;
    /**
     * Null until onCreate; launching through it routes the result to activityResultHandler.
     */
    public ActivityResultLauncher<Intent> pickLauncher;
    /**
     * Below API 30 this does nothing, so older devices rely on onActivityResult. resultCode is not
     * checked, only whether any path resolved.
     */
    public final ActivityResultCallback<ActivityResult> activityResultHandler = new ActivityResultCallback<ActivityResult>() {
        @Override
        public final void onActivityResult(ActivityResult result) {
            // Only Android 11 and higher results are handled here
            if (Build.VERSION.SDK_INT >= 30) {
                ResultActivity ctx = ResultActivity.this;
                // Resolve the returned uris to paths
                JSONObject obj = BaseResultActivity.buildResultJson(ctx,
                        result.getData());
                // Skip a result that follows the previous one too closely
                if (obj.length() != 0 &&
                        StringUtils.currentTime() - ctx.lastResultTime > 2) {
                    // Stamped before the callback null check, so a result with no callback still
                    // restarts the window.
                    ctx.lastResultTime = StringUtils.currentTime();
                    if (ctx.resultCallback != null) {
                        ctx.resultCallback.onResult(66, obj);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results on Android 11 or higher
        if (Build.VERSION.SDK_INT >= 30) {
            // Take result (build json)
            JSONObject result = BaseResultActivity.buildResultJson(
                    this, data);
            // Empty results return early; this branch ignores resultCode and does not call
            // super.onActivityResult.
            if (result.length() == 0) return;
            JSONObject obj = BaseResultActivity.buildResultJson(this, data);
            // With lastResultTime 10, a result at 12 is dropped (12 - 10 = 2, not above 2) and one
            // at 13 is delivered and becomes the new lastResultTime.
            if (obj.length() != 0 &&
                    StringUtils.currentTime() - lastResultTime > 2) {
                lastResultTime = StringUtils.currentTime();
                if (resultCallback != null) {
                    resultCallback.onResult(66, obj);
                }
            }
        } else {
            // Below API 30 only RESULT_OK is handled and there is no time guard; an OK result with
            // no resolved path shows a toast and returns before super.
            if (resultCode == RESULT_OK) {
                JSONObject obj = BaseResultActivity.buildResultJson(this, data);
                // Take result (build json)
                if (obj.length() == 0) {
                    BaseApplication.showLongToast("Selection Canceled");
                    return;
                }
                if (this.resultCallback != null) {
                    resultCallback.onResult(66, obj);
                }
            }
            // Super method
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public final ResultCallback getResultCallback() {
        return resultCallback;
    }

    /**
     * registerForActivityResult must run here, before the activity reaches STARTED, or AndroidX
     * throws IllegalStateException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result listener
        pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResultHandler);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                 final int[] grantResults) {
        // Read once, given the result, then cleared, so each PermissionRequest is answered at most
        // once.
        final PermissionRequest pr = DeviceUtils.permissionRequest;
        if (pr != null)
            pr.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Tag null to it so this instance can be GC-ed
        DeviceUtils.permissionRequest = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 14 ContextCompat.registerReceiver does the registration. From 8.0 the receiver is not exported.
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
            return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        else if (Build.VERSION.SDK_INT >= 26)
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public final void sendBroadcast(Intent intent) {
        // Assumes a non-null intent; unaddressed ones stay in this package.
        if (intent.getPackage() == null)
            intent.setPackage(this.getPackageName());

        super.sendBroadcast(intent);
    }
}
