/*
 * Receives the result of the document.title script run after each page load, dismisses the wait
 * dialog and shows the cleaned title in the browser header.
 */
package raldalia.activities;

import android.net.Uri;
import android.webkit.ValueCallback;

import app.storage.StringUtils;

public final class PageTitleCallback implements ValueCallback {
    public final BrowserWebViewClient wwclient;

    @Override // android.webkit.ValueCallback
    public void onReceiveValue(Object value) {
        String title = (String) value;
        if (WebBrowser.waitDialog != null && WebBrowser.waitDialog.isShowing())
            WebBrowser.waitDialog.dismiss();
        // A page with no title comes back as the text null, so the header falls back to the scheme
        // and host of currentUrl.
        if (title == null || "null".equals(title)) {
            Uri parsedUrl = Uri.parse(this.wwclient.sida.currentUrl);
            title = parsedUrl.getScheme() + "://" + parsedUrl.getHost();
        }
        // evaluateJavascript returns the title JSON-encoded, so stripChars is given space, quote,
        // backslash and comma to drop that quoting.
        title = StringUtils.stripChars(title, " \"\\,");
        this.wwclient.sida.titleView.setText(title);
    }

    public PageTitleCallback(BrowserWebViewClient wwclient) {
        this.wwclient = wwclient;
    }
}
