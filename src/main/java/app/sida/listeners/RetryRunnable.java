/*
 * Repeats a profile load using the arguments stored in the ProfileResponseHandler reached through
 * its listener, after making sure the shared wait dialog exists and is visible.
 */
package app.sida.listeners;

import raldalia.activities.WebBrowser;

import app.storage.LoadingDialog;

import telvorix.activities.ActivitySidaPointsPusher;

/** Deferred task that re-executes profile load on the saved handler. */
public final class RetryRunnable implements Runnable {

    public final RetryClickListener listener;

    public RetryRunnable(RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The wait dialog is a static field; it is created with the handler's activity only when
        // missing and shown only when hidden, so the load runs under a single dialog.
        if (WebBrowser.waitDialog == null) {
            WebBrowser.waitDialog = new LoadingDialog(listener.handler.activity);
        }
        if (!WebBrowser.waitDialog.isShowing()) {
            WebBrowser.waitDialog.create().show();
        }
        ProfileResponseHandler h = listener.handler;
        ActivitySidaPointsPusher.loadProfile(h.activity, h.webView, h.profileId, h.profileName, h.finishAfter);
    }
}
