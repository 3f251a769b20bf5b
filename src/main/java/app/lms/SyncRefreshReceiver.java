/*
 * Handles a broadcast that carries both cid and sid. It records the current time in seconds under
 * a per-season preference key and posts a RefreshRunnable half a second later.
 */
package app.lms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ViewUtils;

public final class SyncRefreshReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // An ordered broadcast is stopped here, so later receivers do not get it.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
        String cid = null;
        if (intent.hasExtra("cid")) {
            cid = intent.getExtras().getString("cid");
        }
        String sid = null;
        if (intent.hasExtra("sid")) {
            sid = intent.getExtras().getString("sid");
        }
        // If either extra is missing, nothing is recorded or refreshed.
        if (cid != null && sid != null) {
            // Example: cid 12 and sid 3 give the key 12_3_PULL.
            String key = ViewUtils.concatFour(cid, "_", sid, "_PULL");
            BaseApplication.savePreferenceLong(key, DeviceUtils.currentTimeSeconds());
            DeviceUtils.mainHandler.postDelayed(new RefreshRunnable(), 500L);
        }
    }
}
