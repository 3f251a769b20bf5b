/*
 * Handles taps on the download bar, whose tag is the URL of the shown download. Tapping the URL
 * that is downloading cancels the shared request and resets the bar. A URL with no record in
 * downloadsJson is opened in the WebView. A recorded file whose length on disk differs from its
 * stored size is resumed through startDownload, and a complete file gets an open, share, delete or
 * close menu handled by DownloadOptionsListener.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.view.View;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.UiHelper;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

public final class DownloadItemClickListener implements View.OnClickListener {
    public final WebBrowser sida;


    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getTag() == null) return;
        // The match ignores case, so a URL differing only in letter case still counts as the
        // active download.
        if (this.sida.activeDownloadUrl != null && this.sida.activeDownloadUrl.equalsIgnoreCase(view.getTag().toString())) {
            this.sida.activeDownloadUrl = null;
            if (ApiClientBase.currentDownload != null)
                ApiClientBase.currentDownload.cancel(true);
            this.sida.statusIcon.setImageResource(R.drawable.icon_download);
            this.sida.downloadLoader.setVisibility(View.INVISIBLE);
            return;
        }
        JSONObject downInfo = JsonUtils.getObject(view.getTag().toString(), this.sida.downloadsJson);
        if (downInfo == null) {
            this.sida.webView.loadUrl(view.getTag().toString());
            return;
        }
        String fileNm = JsonUtils.getString("filename", downInfo);
        String filePath = JsonUtils.getString("filesave", downInfo);
        long fileSize = JsonUtils.getLong("filesize", downInfo);
        String fullPath = RaldaLiaApp.storage.resolvePath(filePath, null);
        // Example: a stored filesize of 1000 with 400 bytes on disk restarts the download, while
        // 1000 bytes on disk shows the menu. A missing file has length 0, so it is restarted
        // unless its stored size is also 0.
        if (fileSize != new File(fullPath).length())
            this.sida.startDownload(view.getTag().toString(), fileNm, filePath, StorageHelper.getMimeType(fileNm), fileSize);
        else {
            // The option order matters: DownloadOptionsListener treats index 0 as open, 1 as
            // share, 2 as delete and any other index as close.
            AlertDialog.Builder builder = UiHelper.createChoiceDialog(this.sida,
                    new String[]{
                            BaseApplication.getStringOrEmpty(R.string.str_open_file),
                            BaseApplication.getStringOrEmpty(R.string.str_share_file),
                            BaseApplication.getStringOrEmpty(R.string.str_delete_file),
                            BaseApplication.getStringOrEmpty(R.string.str_close)},
                    new DownloadOptionsListener(this, fullPath, filePath));
            builder.create().show();
        }
    }

    public DownloadItemClickListener(WebBrowser sida) {
        this.sida = sida;
    }
}
