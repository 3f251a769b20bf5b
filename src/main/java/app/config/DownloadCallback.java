/*
 * Reports a finished download whose content is already at filePath. The received bytes are not
 * used: the file is copied into Downloads under the app key folder and the saved-file dialog is
 * shown. With the only constructor, showToast is false and broadcastAction is null, so the toast
 * and broadcast branches never run.
 */
package app.config;

import android.content.Intent;
import android.os.Environment;

import app.paths.BaseApplication;
import app.storage.ContextCallback;
import app.storage.StorageHelper;

import app.lms.ExamCreatorFragment;

import androidx.fragment.app.FragmentActivity;

public final class DownloadCallback extends ContextCallback {
    public final String fileName;
    public final String filePath;
    public final boolean showDialog;
    public final FragmentActivity activity;
    public final boolean showToast;
    public final String broadcastAction;

    public DownloadCallback(final FragmentActivity activity, final String fileName, final String filePath, final FragmentActivity dialogRef) {
        super(activity);
        this.fileName = fileName;
        this.filePath = filePath;
        this.showDialog = true;
        // The dialog host is the dialogRef argument; the first argument only goes to the
        // superclass.
        this.activity = dialogRef;
        this.showToast = false;
        this.broadcastAction = null;
    }

    @Override
    public final void onBytes(final byte[] data) {
        final String publicPath = RaldaLiaApp.appKey + "/" + fileName;

        final String localFile = filePath;
        StorageHelper.copyFileToDownloads(localFile, publicPath, null);
        final FragmentActivity host = activity;
        if (showDialog) {
            // For appKey A and fileName a.pdf the dialog reads Download/A/a.pdf, while its actions
            // use the local filePath.
            final String location = Environment.DIRECTORY_DOWNLOADS + "/" + publicPath;
            ExamCreatorFragment.buildFileSavedDialog(host, localFile, location).show();
        }

        if (showToast) {
            BaseApplication.showLongToast("Saved To : \n Download/" + publicPath);
        }
        if (broadcastAction != null) {
            final Intent intent = new Intent(broadcastAction);
            intent.putExtra("name", fileName);
            intent.putExtra("pdf", fileName);
            BaseApplication.sendToOwnPackage(host, intent);
        }

    }

    @Override
    public final void onText(String body) {
    }
}
