package app.storage;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.Callable;

/**
 * Answers whether activity should explain any of permissions (which PermissionRequest fills in)
 * before asking, that is whether the user has refused it before.
 */
public final class RationaleChecker implements Callable<Boolean> {
    private final Activity activity;
    public String[] permissions = new String[0];

    public RationaleChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean call() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
