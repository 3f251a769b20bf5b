/*
 * Routes navigation in the in-app browser and finishes up after each page load. Links on three
 * listed video hosts open through StringUtils.openLink, and any other link loads in the same
 * WebView behind the shared wait dialog. When a page finishes, the dialog is dismissed, currentUrl
 * is recorded and the page title is fetched by script for PageTitleCallback.
 */
package raldalia.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.storage.StringUtils;

public final class BrowserWebViewClient extends WebViewClient {
    public final WebBrowser sida;

    public BrowserWebViewClient(WebBrowser sida) {
        super();
        this.sida = sida;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView wv, String surl) {
        // A load can finish after the activity is gone, so its views are not touched then.
        if (this.sida.isDestroyed()) return;
        if (WebBrowser.waitDialog != null && WebBrowser.waitDialog.isShowing())
            WebBrowser.waitDialog.dismiss();
        // currentUrl is set before the title script runs, so PageTitleCallback can fall back to
        // its scheme and host.
        this.sida.currentUrl = surl;
        this.sida.webView.evaluateJavascript("(function(){ return document.title ; })()",
                new PageTitleCallback(this));
    }


    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.sida.isDestroyed()) return true;
        try {
            if (url.contains("aparat.com") || url.contains("telewebion.com") || url.contains("film.tebyan.net"))
                StringUtils.openLink(this.sida, url);
            else {
                // The wait dialog is static and created lazily; createWaitDialog returns null once
                // the activity is destroyed, hence the second check.
                if (WebBrowser.waitDialog == null)
                    WebBrowser.waitDialog = this.sida.createWaitDialog();
                if (WebBrowser.waitDialog != null)
                    WebBrowser.waitDialog.create().show();
                view.loadUrl(url);
            }
        } catch (Exception ignored) {
        }
        // Returning true in every case, including a failure, tells WebView this client handled the
        // URL, so WebView never loads it on its own.
        return true;
    }
}
