package app.storage;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Answers whether activity holds every one of permissions, which PermissionRequest fills in.
 */
public final class PermissionChecker implements Callable<Boolean> {
    private final Activity activity;
    public String[] permissions = new String[0];

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean call() {
        return PermissionHelper.hasPermissions(permissions, activity);
    }
}
