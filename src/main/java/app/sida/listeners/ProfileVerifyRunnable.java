/*
 * Makes sure the web page is tied to the pusher's profile before running a follow-up callback. In
 * inject mode it writes the id into window.sida_profile with ViewUtils.appendTwo around
 * pusher.profileId and proceeds at once. Otherwise it reads that page variable back and runs the
 * callback only on a match. A mismatch or a null result sends the page to logout and login
 * instead. The shared wait dialog is closed in both modes.
 */
package app.sida.listeners;

import raldalia.activities.WebBrowser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import telvorix.activities.ActivitySidaPointsPusher;

/** Checks that the page is logged in with the expected profile before running the callback. */
public final class ProfileVerifyRunnable implements Runnable {

    public final ActivitySidaPointsPusher pusher;
    public final Runnable callback;

    public ProfileVerifyRunnable(ActivitySidaPointsPusher pusher, Runnable callback) {
        this.pusher = pusher;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (pusher.injectProfile) {
            // set the page's profile id directly
            String js = ViewUtils.appendTwo(new StringBuilder("(function(){ window.sida_profile = \""), pusher.profileId, "\" ; })()");
            pusher.webView.evaluateJavascript(js, null);
            // evaluateJavascript is asynchronous, so the callback runs right after the script is
            // queued, without waiting for the assignment to complete.
            if (callback != null) {
                callback.run();
            }
            if (WebBrowser.waitDialog != null) {
                WebBrowser.waitDialog.close();
            }
            return;
        }

        // read window.sida_profile from webView
        String readySnippet = "(function(){ return window.sida_profile ; })()";
        pusher.webView.evaluateJavascript(readySnippet, new ValueCallback() {
            @Override
            public void onReceiveValue(Object oPid) {
                // The result arrives as JSON text, so a string value is wrapped in double quotes
                // that trimChars strips before comparing; for example "\"123\"" becomes "123".
                String pid = (String) oPid;
                if (WebBrowser.waitDialog != null && WebBrowser.waitDialog.isShowing()) {
                    WebBrowser.waitDialog.close();
                }
                if (pid != null) {
                    String stripped = StringUtils.trimChars(pid, "\"");
                    if (!stripped.equals(pusher.profileId)) {
                        BaseApplication.showResourceToast(R.string.str_please_login_with_proper_profile);
                        String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
                        pusher.webView.evaluateJavascript(js, null);
                        // Besides the logout script, the login page is loaded directly, so the
                        // page ends on login even if the script does not navigate.
                        pusher.webView.loadUrl("https://sida.medu.ir/#/login");
                        return;
                    }
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    BaseApplication.showResourceToast(R.string.str_please_login_with_proper_profile);
                    String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
                    pusher.webView.evaluateJavascript(js, null);
                    pusher.webView.loadUrl("https://sida.medu.ir/#/login");
                }
            }
        });
    }
}
