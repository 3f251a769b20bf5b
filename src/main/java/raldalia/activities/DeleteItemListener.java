/*
 * Deletes one saved download from the downloads dialog. The clicked icon's tag is the download URL
 * key: its entry is removed from downloadsJson, the shortened JSON is written back under the
 * sanitized site URL, and the file at the resolved save path is deleted. The dialog is then closed
 * and AfterDeleteTask runs 250 ms later on the main handler.
 */
package raldalia.activities;

import android.view.View;

import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.DeviceUtils;
import app.sida.ui.UiHelper;

import java.io.File;

import org.json.JSONObject;

public final class DeleteItemListener implements View.OnClickListener {
    public final DownloadListSetup listSetup;

    @Override // android.view.View.OnClickListener
    public void onClick(View itemView) {
        JSONObject fileInfo;
        WebBrowser sida = this.listSetup.browser;
        String sids = UiHelper.sanitizeFileName(sida.sUrl);
        // The entry is read before it is removed because its filesave path is still needed
        // afterwards.
        fileInfo = JsonUtils.getObject(itemView.getTag().toString(), sida.downloadsJson);
        sida.downloadsJson.remove(itemView.getTag().toString());
        RaldaLiaApp.storage.writeDownloadJson(sids, sida.downloadsJson.toString());
        String url = JsonUtils.getString("filesave", fileInfo);
        url = RaldaLiaApp.storage.resolvePath(url, null);
        File fil = new File(url);
        if (fil.exists())
            fil.delete();
        this.listSetup.dialog.dismiss();
        DeviceUtils.mainHandler.postDelayed(new AfterDeleteTask(this), 250L);
    }

    public DeleteItemListener(DownloadListSetup listSetup) {
        this.listSetup = listSetup;
    }
}
