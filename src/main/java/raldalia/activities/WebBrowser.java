/*
 * Hosts an in-app WebView browser that also downloads files into app storage and keeps download
 * records per site. onCreate reads the start URL or HTML from the intent and loads the site's
 * records from an encrypted JSON file into downloadsJson. It then sets up the WebView and its
 * download listener and loads the page. Downloads go through startDownload, which records and
 * persists the entry and calls ApiClientBase.startDownload, and progress returns as broadcasts
 * that progressReceiver handles only between onResume and onPause.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebBrowser extends Activity {


    public LinearLayout downloadHolder;
    public ImageView statusIcon, fileTypeIcon;
    public ProgressBar downloadProgress, downloadLoader;
    public TextView larzan, fileNm, titleView;
    public WebView webView;
    /**
     * Static, so the WebView client and title callback reach it without the activity, and it is
     * shared by every WebBrowser instance.
     */
    public static LoadingDialog waitDialog;
    public ImageView closeButton;
    public String sUrl, currentUrl, htmlData;
    public JSONObject downloadsJson;
    /**
     * Set while this screen shows a running download; progress updates, the download bar tap and
     * the back button all depend on it.
     */
    public String activeDownloadUrl = null;
    public final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent fallonIntent) {
            // An ordered broadcast is aborted so that later receivers do not handle it as well.
            if (isOrderedBroadcast())
                abortBroadcast();
            // The broadcast is expected to carry extras, and one without a link extra is ignored.
            String url = fallonIntent.getExtras().getString("link");
            if (url == null) return;


            int progress = 0;
            boolean isFinish = false, isAbort = false;
            // Finish extras give 100 and abort extras give 0, but a progress_update value, when
            // present, overrides either.
            if (fallonIntent.hasExtra("download_finish") || fallonIntent.hasExtra("progress_finish")) {
                isFinish = true;
                progress = 100;
            } else if (fallonIntent.hasExtra("download_abort") || fallonIntent.hasExtra("progress_abort")) {
                isAbort = true;
                progress = 0;
            }
            if (fallonIntent.hasExtra("progress_update")) {
                String progressStr = fallonIntent.getExtras().getString("progress_update");
                if (progressStr == null) progressStr = "0";
                progress = StringUtils.toInt(progressStr);
            }
            // For a finish or 100, the file-type icon is shown, the bar is filled and
            // activeDownloadUrl is cleared. For an abort or any negative value, only the download
            // icon is restored and the bar is left as it was.
            if (isFinish || progress == 100 || isAbort || progress <= -1) {
                if (isAbort || progress <= -1) {
                    statusIcon.setImageResource(R.drawable.icon_download);
                } else {
                    int drawable = AppStorage.iconFor(url, null);
                    statusIcon.setImageResource(drawable);
                    downloadProgress.setProgress(100);
                    larzan.setText("100%");
                    downloadLoader.setVisibility(View.INVISIBLE);
                    activeDownloadUrl = null;
                }
            } else if (progress >= 5) {
                if (activeDownloadUrl != null && activeDownloadUrl.length() != 0) {
                    larzan.setText(progress + "%");
                    downloadProgress.setProgress(progress);
                }
            }
        }
    };


    // --- Wait Dialog ---
    public final LoadingDialog createWaitDialog() {
        // Builds the slow-load dialog: a LoadingDialog wrapping a non-cancellable alert, with
        // timeOutSeconds set to 15. Stop halts the WebView load, and Continue builds and shows a
        // fresh wait dialog. It returns null once the activity is destroyed, so callers check for
        // null.
        if (isDestroyed()) return null;
        LoadingDialog loadingDialog = new LoadingDialog(this);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.str_control_time);
        dialog.setMessage(R.string.str_action_is_taking_to_long_to_execute_do_you_stop_it);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.str_stop_it, new StopWaitListener());
        dialog.setNegativeButton(R.string.str_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitDialog = createWaitDialog();
                waitDialog.create().show();
            }
        });
        loadingDialog.alertDialog = dialog.create();
        loadingDialog.timeOutSeconds = 15;
        return loadingDialog;
    }


    /**
     * Lists this site's saved downloads, or shows a toast when there are none.
     */
    public final void showDownloadsDialog() {
        String[] links = JsonUtils.keysOf(downloadsJson);
        if (links == null || links.length == 0) {
            BaseApplication.showResourceToast(R.string.str_no_downloads);
            return;
        }
        int[] icons = new int[links.length];
        JSONObject file;
        // links is reused: each URL key is replaced by its display name, cut to 25 characters plus
        // an ellipsis, and icons gets the matching type icon. The rows therefore lose their URLs,
        // which DownloadListSetup and the item listener read back from downloadsJson by position.
        for (int i = 0; i <= links.length - 1; i++) {
            file = new JSONObject();
            file = JsonUtils.getObject(links[i], downloadsJson);
            String name = JsonUtils.getString("filename", file);
            icons[i] = AppStorage.iconFor(name, StorageHelper.getMimeType(name));
            if (name.length() >= 25) name = name.substring(0, 25) + "...";
            links[i] = name;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.fallon_adaptor_pattern_item_two_img, R.id.TxtListViewItem, links);
        View dialogView = getLayoutInflater().inflate(R.layout.fallon_dialog_subjects, null);
        ListView list = (ListView) dialogView.findViewById(R.id.ListSubjects);
        list.setAdapter(adapter);
        // Posted so the row decoration runs after the list has created its children.
        list.post(new DownloadListSetup(this, list, links, icons, alertDialog));


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long p4) {
                // This relies on keysOf keeping the list order, and the has check reports an error
                // toast if the entry is gone. A found record is passed to startDownload, which
                // resumes an incomplete file or shows a complete one as done.
                String targetUrl = JsonUtils.keysOf(downloadsJson)[position];
                if (downloadsJson != null && downloadsJson.has(targetUrl)) {
                    JSONObject target = JsonUtils.getObject(targetUrl, downloadsJson);
                    String nm = JsonUtils.getString("filename", target);
                    String filePath = JsonUtils.getString("filesave", target);
                    long length = JsonUtils.getLong("filesize", target);
                    String mime = StorageHelper.getMimeType(filePath);
                    startDownload(targetUrl, nm, filePath, mime, length);
                } else
                    BaseApplication.showLongToast("Download Error : Requested Link Does Not Exist");
                alertDialog.dismiss();
            }
        });
        alertDialog.setTitle(R.string.str_downloads);
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Shows a download in the bar and starts or resumes it. A new URL gets a {filename, filesave,
     * filesize} record in downloadsJson, saved under the sanitized site URL when sUrl is set, and
     * the transfer starts showing 2%. A known URL uses its stored record: a file at least the
     * stored size shows as complete, and otherwise the download restarts to the same path.
     */
    @SuppressLint("SetTextI18n")
    public final void startDownload(String targetUrl, String context_fileName, String fileSavePath, String contentType, long fileSize) {
        String fullPath;
        String savePath;
        String shortName = "";
        // The bar's tag is the URL, which DownloadItemClickListener reads on a tap.
        downloadHolder.setTag(targetUrl);
        if (downloadsJson == null) downloadsJson = new JSONObject();
        if (!downloadsJson.has(targetUrl)) {
            downloadProgress.setMax(100);
            downloadProgress.setProgress(2);
            larzan.setText("2%");
            downloadLoader.setVisibility(View.VISIBLE);
            // Names of 20 or more characters show their first 20 plus an ellipsis, so a
            // 30-character name shows as 23 characters.
            if (context_fileName.length() >= 20)
                shortName = context_fileName.substring(0, 20) + "...";
            else shortName = context_fileName;
            fileNm.setText(StringUtils.formatSize(fileSize) + " | " + shortName);
            int icons = AppStorage.iconFor(fileSavePath, contentType);
            fileTypeIcon.setImageResource(icons);
            statusIcon.setImageResource(R.drawable.icon_media_pause);
            fullPath = RaldaLiaApp.storage.resolvePath(fileSavePath, null);
            JSONObject jObject = new JSONObject();
            jObject = JsonUtils.putValue(jObject, "filename", context_fileName);
            jObject = JsonUtils.putValue(jObject, "filesave", fileSavePath);
            jObject = JsonUtils.putValue(jObject, "filesize", fileSize);
            downloadsJson = JsonUtils.putValue(downloadsJson, targetUrl, jObject);
            // Without a site URL, for example a page loaded from HTML only, the record stays in
            // memory.
            if (sUrl != null)
                RaldaLiaApp.storage.writeDownloadJson(UiHelper.sanitizeFileName(sUrl), downloadsJson.toString());
            ApiClientBase.startDownload(targetUrl, fullPath, null, null);
            activeDownloadUrl = targetUrl;
        } else {
            JSONObject existing = JsonUtils.getObject(targetUrl, downloadsJson);
            String nm = JsonUtils.getString("filename", existing);
            savePath = JsonUtils.getString("filesave", existing);
            fileSize = JsonUtils.getLong("filesize", existing);
            String path = RaldaLiaApp.storage.resolvePath(savePath, null);
            String fname = nm;
            if (fname.length() >= 20) fname = fname.substring(0, 20) + "...";
            fileNm.setText(StringUtils.formatSize(fileSize) + " | " + fname);
            File check = new File(path);
            // Example: a stored size of 1000 with 1000 bytes on disk shows 100%, while 250 bytes
            // shows 250*100/1000 = 25% and restarts the transfer.
            if (fileSize >= 0 && check.length() >= fileSize) {
                statusIcon.setImageResource(AppStorage.iconFor(path, null));
                larzan.setText("100%");
                downloadProgress.setProgress(100);
                downloadLoader.setVisibility(View.INVISIBLE);
                activeDownloadUrl = null;
            } else {
                statusIcon.setImageResource(R.drawable.icon_media_pause);
                // The product is computed as a long before the int cast, so large files do not
                // overflow it.
                downloadProgress.setProgress((int) (check.length() * 100 / fileSize));
                larzan.setText(downloadProgress.getProgress() + "%");
                downloadLoader.setVisibility(View.VISIBLE);
                ApiClientBase.startDownload(targetUrl, path, null, null);
                activeDownloadUrl = targetUrl;
            }
        }
        downloadHolder.setVisibility(View.VISIBLE);
    }


    /**
     * Not final, so a subclass may supply another layout, and initViews and onCreate expect the
     * same view ids in it.
     */
    public int getLayoutResId() {
        return R.layout.fallon_activity_webbrowser;
    }


    /**
     * Binds the download bar and header views and wires their clicks; it must run after
     * setContentView, and the bar's child views are looked up inside downloadHolder.
     */
    public void initViews() {
        downloadHolder = (LinearLayout) findViewById(R.id.LinDownloadHolder);
        statusIcon = (ImageView) downloadHolder.findViewById(R.id.ImgFileStat);
        downloadLoader = (ProgressBar) downloadHolder.findViewById(R.id.ProgFileLoader);
        fileTypeIcon = (ImageView) downloadHolder.findViewById(R.id.ImgFileType);
        downloadProgress = (ProgressBar) downloadHolder.findViewById(R.id.PrgDownloadProgress);
        larzan = (TextView) downloadHolder.findViewById(R.id.Txt_DownloadProgress);
        fileNm = (TextView) downloadHolder.findViewById(R.id.Txt_DownloadFileName);
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
        downloadHolder.setOnClickListener(new DownloadItemClickListener(this));
        closeButton = (ImageView) findViewById(R.id.ImgBrowserClose);
        titleView = (TextView) findViewById(R.id.TxtBrowserTitle);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showOptionsMenu();
            }
        });

        findViewById(R.id.ImgBrowserOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showOptionsMenu();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras: landscape locks the orientation, fullscreen hides the controls bar, and
        // url and html choose what to load.
        if (getIntent().hasExtra("landscape"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (getActionBar() != null)
            getActionBar().hide();
        // If the layout fails to inflate, a toast is shown, a logB.dat marker is written to the
        // files directory and the activity closes before any other setup.
        try {
            setContentView(getLayoutInflater().inflate(getLayoutResId(), null));
        } catch (Exception ex) {
            BaseApplication.showResourceToast(R.string.str_internal_browser_is_not_supported);
            StorageHelper.writeFilesDirText("logB.dat", "1");
            finish();
            return;
        }
        if (getIntent().hasExtra("fullscreen")) {
            findViewById(R.id.relBrowserControlsHolder).setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Created before any load so that the WebView client can show it on the first navigation.
        waitDialog = createWaitDialog();
        if (getIntent().hasExtra("url")) {
            sUrl = getIntent().getExtras().getString("url");
            String siteId = UiHelper.sanitizeFileName(sUrl);
            // Download records are kept per site, in the downloads directory under the sanitized
            // start URL plus .json, and are read through readEncrypted.
            downloadsJson = JsonUtils.parseObject(RaldaLiaApp.storage.readEncrypted(ViewUtils.appendFour(new StringBuilder(), RaldaLiaApp.storage.downloadsDir, "/", siteId, ".json")));
        }

        if (getIntent().hasExtra("html")) {
            htmlData = getIntent().getExtras().getString("html");
        }
        webView = (WebView) findViewById(R.id.WebViewBrowser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        if (DeviceUtils.getUserAgent() + " RaldaLiaBrowser/v2" != null)
            webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent() + " RaldaLiaBrowser/v2");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String agent, String contentDisposition, String type, long length) {
                // The page that triggered the download has stopped loading, so the wait dialog is
                // closed.
                if (waitDialog != null && waitDialog.isShowing())
                    waitDialog.dismiss();
                // Only one download runs at a time across the app, tracked in
                // ApiClientBase.currentDownload.
                if (ApiClientBase.currentDownload != null) {
                    BaseApplication.showResourceToast(R.string.str_currently_downloading_try_later);
                    return;
                }
                // falls back to the raw link when it cannot be decoded
                String fileName = "", fileSavePath, originalLink = url, ext = "";
                try {
                    // Percent-encoded links are decoded so File.getName gives a readable last path
                    // segment, and the raw URL is kept if decoding fails.
                    originalLink = URLDecoder.decode(url, "utf-8");
                } catch (Exception ignored) {
                }
                activeDownloadUrl = url;
                File file = new File(originalLink);
                fileName = file.getName();
                ext = StorageHelper.getFileExtension(fileName);
                // When the name has no extension, one is taken from the MIME type, so
                // application/pdf gives pdf, and a type without a slash stops with a toast. The
                // base name is sanitized, or becomes file plus a unique suffix when nothing is
                // left.
                if (ext.length() == 0) {
                    type = StringUtils.stripChars(type, " \\/");
                    if (!type.contains("/")) {
                        BaseApplication.showLongToast("Link is Corrupted !");
                        return;
                    }
                    ext = type.split("/")[1];
                    String baseName = UiHelper.sanitizeFileName(fileName);
                    if (baseName.length() == 0)
                        baseName = "file" + StringUtils.uniqueSuffix();
                    fileName = ViewUtils.concatThree(baseName, ".", ext);
                }
                // The saved file always gets a generated name with the chosen extension, while
                // fileName is only used for display and the record.
                fileSavePath = "file" + StringUtils.uniqueSuffix() + "." + ext;
                startDownload(url, fileName, fileSavePath, type, length);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus();
        webView.setVisibility(View.VISIBLE);
        // initViews runs before any load, so the download bar views exist before a download
        // callback can use them.
        initViews();
        // Both may be set, and the HTML is then loaded after the URL.
        if (sUrl != null)
            webView.loadUrl(sUrl);
        if (htmlData != null)
            webView.loadData(htmlData, "text/html", "utf-8");
    }


    /**
     * Header menu with refresh, downloads, copy address and open in external browser at indexes 0
     * to 3, the same actions onMenuItemSelected offers from the options menu.
     */
    public final void showOptionsMenu() {
        UiHelper.createChoiceDialog(
                WebBrowser.this,
                new String[]{
                        BaseApplication.getStringOrEmpty(R.string.str_refresh),
                        BaseApplication.getStringOrEmpty(R.string.str_downloads),
                        BaseApplication.getStringOrEmpty(R.string.str_copy_address),
                        BaseApplication.getStringOrEmpty(R.string.str_open_in_browser)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        if (p2 == 0)
                            webView.loadUrl(currentUrl);
                        else if (p2 == 1)
                            showDownloadsDialog();
                        else if (p2 == 2) {
                            DeviceUtils.copyToClipboard("Browser Link", currentUrl);
                            BaseApplication.showResourceToast(R.string.str_link_address_copyed);
                        } else if (p2 == 3)
                            StringUtils.openLink(WebBrowser.this, currentUrl);
                    }
                }).create().show();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fallon_ac_browser_main_menu, menu);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_menu_refresh)
            webView.loadUrl(currentUrl);
        else if (item.getItemId() == R.id.action_menu_downloads)
            showDownloadsDialog();
        else if (item.getItemId() == R.id.action_menu_copy) {
            DeviceUtils.copyToClipboard("Browser Link", currentUrl);
            BaseApplication.showResourceToast(R.string.str_link_address_copyed);
        } else if (item.getItemId() == R.id.action_menu_open)
            StringUtils.openLink(WebBrowser.this, currentUrl);
        else
            return super.onMenuItemSelected(featureId, item);
        return true;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so progress is applied only while the screen
        // is in front. Updates sent while paused are missed, but startDownload recomputes progress
        // from the file length when the download is opened again.
        unregisterReceiver(progressReceiver);
        super.onPause();
    }


    @Override
    public void onResume() {
        final IntentFilter filter = new IntentFilter("ir.fallon.download_progress");
        // From API 33 the receiver is registered as not exported, so only the app's own broadcasts
        // reach it; the inner SDK check only satisfies the API level that this call needs.
        if (DeviceUtils.isSdkAtLeast(33)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
            registerReceiver(progressReceiver, filter);
        super.onResume();
    }

    @Override
    public final void onBackPressed() {
        // Back goes through the WebView history first, then asks before leaving only when this
        // screen's download is the one running.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (activeDownloadUrl == null) {
            finish();
            return;
        }
        RequestTask currentDownload = ApiClientBase.currentDownload;
        // The running task is matched by its key against activeDownloadUrl, ignoring case.
        // Choosing Exit cancels it before finishing, and any other case just closes the activity.
        if (currentDownload != null && currentDownload.getTaskKey().equalsIgnoreCase(activeDownloadUrl)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.img_clipart_delete);
            dialog.setTitle(R.string.str_exit);
            dialog.setMessage(R.string.str_a_download_is_in_progress);
            dialog.setPositiveButton(R.string.str_resume_download, new ResumeDownloadListener());
            dialog.setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ApiClientBase.currentDownload.cancel(true);
                    finish();
                }
            });
            AlertDialog da = dialog.create();
            da.show();
        } else
            finish();
    }

    /** Stops the page load that is taking too long. */
    public final class StopWaitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            webView.stopLoading();
            dialog.dismiss();
        }
    }

    /** Keeps the browser and its download running. */
    public final class ResumeDownloadListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
