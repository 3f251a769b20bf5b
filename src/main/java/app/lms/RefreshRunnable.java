/*
 * Broadcasts a refresh-current-view intent within the app's own package. SyncRefreshReceiver posts
 * it half a second after a sync.
 */
package app.lms;

import android.content.Intent;

import app.config.PostListFragment;
import app.paths.BaseApplication;

public final class RefreshRunnable implements Runnable {
    @Override
    public final void run() {
        boolean isActive = PostListFragment.isActive;
        BaseApplication.sendToOwnPackage(null, new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
    }
}
