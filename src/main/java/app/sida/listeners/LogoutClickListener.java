/*
 * Logs the user out of the site shown in the web view by running a script that clicks the page's
 * logoutuser() link and then sends the page to its login route.
 */
package app.sida.listeners;

import android.content.DialogInterface;
import android.webkit.WebView;

/** Runs "logout" JS snippet on the webView. */
public final class LogoutClickListener implements DialogInterface.OnClickListener {

    public final WebView webView;

    public LogoutClickListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With a null web view the click does nothing.
        if (webView != null) {
            String js = "$( 'a[ng-click=\"logoutuser()\"]' ).click();window.location.href = \"https://sida.medu.ir/#/login\" ";
            webView.evaluateJavascript(js, null);
        }
    }
}
