/*
 * Unregisters a receiver from the application instance, swallowing the exception thrown when it is
 * no longer registered; registerAutoUnregisterReceiver posts it after registering on that same
 * instance.
 */
package app.paths;

import android.content.BroadcastReceiver;

public final class UnregisterTask implements Runnable {
    public final BroadcastReceiver receiver;

    public UnregisterTask(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            BaseApplication.getAppInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
            // Ignore a receiver that is no longer registered
        }
    }
}
