/*
 * Gives a dialog button a recovery action: with a web view, the page is reloaded and the activity
 * stays; with a null web view, the pusher activity is closed instead.
 */
package app.sida.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import telvorix.activities.ActivitySidaPointsPusher;

/** Reloads the web view, or finishes the activity when there is none. */
public final class ReloadOrFinishListener implements DialogInterface.OnClickListener {

    /**
     * May be null; onClick checks it before use.
     */
    public final WebView webView;
    public final Activity activity;

    public ReloadOrFinishListener(WebView webView, ActivitySidaPointsPusher activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (webView != null) {
            webView.reload();
        } else {
            activity.finish();
        }
    }
}
