/*
 * Dialog button handler that, when a web view was supplied, runs a script clicking the page's
 * logoutuser() anchor and pointing window.location at the login route.
 */
package app.sida.listeners;

import android.content.DialogInterface;
import android.webkit.WebView;

/** Runs the logout JS snippet on the webView, if there is one. */
public final class LogoutDialogListener implements DialogInterface.OnClickListener {

    public final WebView webView;

    public LogoutDialogListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (webView != null) {
            String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
            // The result callback is null because the script's return value is not used.
            webView.evaluateJavascript(js, null);
        }
    }
}
