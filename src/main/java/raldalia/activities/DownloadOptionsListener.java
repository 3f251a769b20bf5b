/*
 * Carries out the menu choice for a finished download. The record holds the resolved full path as
 * filePath and the stored save name as saveName. The menu index selects open, share, delete, or
 * hiding the download bar for any other index.
 */
package raldalia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.FileShareUtil;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

import java.io.File;

public record DownloadOptionsListener(DownloadItemClickListener clickListener, String filePath,
                                      String saveName) implements DialogInterface.OnClickListener {

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        DownloadItemClickListener downloadItemClickListener = this.clickListener;
        String str = this.filePath;
        Intent viewIntent;
        if (which == 0) {
            // Images open in PhotoEditor and PDFs in the app's PDF activity, both getting the full
            // path as an extra. Every other type goes to DeviceUtils.openFile with a MIME type
            // taken from the save name.
            if (StorageHelper.mimeTypeContains(filePath, "image")) {
                viewIntent = new Intent(downloadItemClickListener.sida, PhotoEditor.class);
                viewIntent.putExtra("photo", str);
            } else {
                if (!StorageHelper.mimeTypeContains(filePath, "pdf")) {
                    String mimeType = StorageHelper.getMimeType(saveName);
                    DeviceUtils.openFile(downloadItemClickListener.sida, str, mimeType);
                    return;
                }
                // The PDF activity class is kept on RaldaLiaApp and defaults to PdfViewer when
                // none was set.
                if (RaldaLiaApp.pdfActivity == null)
                    RaldaLiaApp.pdfActivity = PdfViewer.class;
                viewIntent = new Intent(downloadItemClickListener.sida, RaldaLiaApp.pdfActivity);
                viewIntent.putExtra("pdf", str);
            }
            downloadItemClickListener.sida.startActivity(viewIntent);
        } else if (which == 1)
            FileShareUtil.shareFile(downloadItemClickListener.sida, new File(str));
        else if (which == 2) {
            // Only the file is deleted and its entry stays in downloadsJson. A later tap on the
            // bar then finds a length of 0 and, for a nonzero stored size, starts the download
            // again.
            new File(str).delete();
            BaseApplication.showResourceToast(R.string.str_file_deleted);
        } else
            downloadItemClickListener.sida.downloadHolder.setVisibility(View.GONE);
    }
}
