/*
 * Repeats a profile creation request with the arguments kept in the handler its listener carries,
 * after making sure the shared wait dialog is up.
 */
package app.sida.listeners;

import raldalia.activities.WebBrowser;

import app.storage.LoadingDialog;

import telvorix.activities.ActivitySidaPointsPusher;

/** Deferred task that re-executes profile creation on the saved handler. */
public final class CreateRetryRunnable implements Runnable {

    public final CreateRetryListener listener;

    public CreateRetryRunnable(CreateRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The wait dialog is a static field: it is created with the handler's activity only when
        // missing and shown only when hidden, so retries reuse one dialog.
        if (WebBrowser.waitDialog == null) {
            WebBrowser.waitDialog = new LoadingDialog(listener.handler.activity);
        }
        if (!WebBrowser.waitDialog.isShowing()) {
            WebBrowser.waitDialog.create().show();
        }
        ProfileCreateHandler h = listener.handler;
        ActivitySidaPointsPusher.createProfile(h.activity, h.webView, h.profileId, h.name, h.finishAfter);
    }
}
