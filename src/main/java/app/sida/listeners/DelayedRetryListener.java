/*
 * Dialog button handler that re-issues a profile request. It captures the activity, web view,
 * profile id, name and finish flag at construction. 250 ms after the click, it passes them
 * unchanged to ActivitySidaPointsPusher.requestProfile on the main thread.
 */
package app.sida.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;

import app.paths.DeviceUtils;

import telvorix.activities.ActivitySidaPointsPusher;

/** Calls ActivitySidaPointsPusher.requestProfile after a 250 ms delay. */
public final class DelayedRetryListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String profileId;
    public final String profileName;
    public final WebView webView;
    public final boolean finishAfter;

    public DelayedRetryListener(Activity activity, WebView webView, String profileId, String profileName, boolean finishAfter) {
        this.activity = activity;
        this.profileId = profileId;
        this.profileName = profileName;
        this.webView = webView;
        this.finishAfter = finishAfter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The request runs from the main handler, not inside the click callback, so the click
        // handling returns before the new request starts.
        Runnable r = new Runnable() {
            @Override
            public final void run() {
                ActivitySidaPointsPusher.requestProfile(activity, webView, profileId, profileName, finishAfter);
            }
        };
        Handler handler = DeviceUtils.mainHandler;
        handler.postDelayed(r, 250L);
    }
}
