/*
 * Drives the in-app browser with pages from the server's store: a file link's download, the panel
 * that opens the file, the per-site list of downloads, and a refused download after which Back
 * closes the browser. Downloads are started by calling the web view's DownloadListener directly,
 * as a click on a link would.
 */
package raldalia.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import ir.apgol.sidaassistant.R;
import testing.AppTest;

public class WebBrowserTest extends AppTest {

    private WebBrowser open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class).putExtra("url", page);
        return Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
    }

    /** A page's file link downloads the file from the server; the panel opens it, and the site's list keeps it. */
    @Test
    public void downloadsAFileOfThePageAndListsIt() throws Exception {
        byte[] data = new byte[20000];
        // Each byte is its index cut to 8 bits, so a truncated, shifted or reordered copy fails
        // the comparison.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        server.store().putFile("files/book.pdf", data);
        String base = RaldaLiaApp.serverBaseUrl;
        WebBrowser browser = open(base + "/pages/index.html");
        ShadowWebView web = shadowOf(browser.webView);
        assertEquals(base + "/pages/index.html", web.getLastLoadedUrl());

        web.getDownloadListener().onDownloadStart(base + "/files/book.pdf", "agent", "", "application/pdf", data.length);
        // The progress label reads 100% once the whole file has arrived.
        waitFor(() -> "100%".equals(browser.larzan.getText().toString()));

        // downloadsJson keys each entry by the download URL; filename is the shown name and
        // filesave is the stored path that storage resolves.
        JSONObject entry = JsonUtils.getObject(base + "/files/book.pdf", browser.downloadsJson);
        assertEquals("book.pdf", JsonUtils.getString("filename", entry));
        File saved = new File(RaldaLiaApp.storage.resolvePath(JsonUtils.getString("filesave", entry), null));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

        browser.downloadHolder.performClick();
        // Item 0 of the panel's dialog opens the file; for a PDF that means PdfViewer receiving
        // the saved path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent viewer = shadowOf(browser).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getPath(), viewer.getStringExtra("pdf"));

        // A new browser on the same page still lists the download, so the site's list outlives the
        // activity; item 1 of the title's dialog shows it.
        WebBrowser again = open(base + "/pages/index.html");
        again.titleView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ListSubjects);
        assertEquals("book.pdf", list.getAdapter().getItem(0));
    }

    /** A download the server refuses leaves no running download, so Back closes the browser. */
    @Test
    public void backClosesTheBrowserAfterAFailedDownload() {
        String base = RaldaLiaApp.serverBaseUrl;
        WebBrowser browser = open(base + "/pages/index.html");
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(base + "/files/missing.zip", "agent", "", "application/zip", 100);
        // missing.zip is not in the store, so the download fails. Once nothing is downloading,
        // Back closes the browser instead of being held by a running download.
        waitFor(() -> !app.config.ApiClientBase.isDownloading());

        browser.onBackPressed();

        assertTrue(browser.isFinishing());
    }
}
