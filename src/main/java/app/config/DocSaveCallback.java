/*
 * Saves downloaded document bytes to a fixed temp file, lastExamDocFile.doc, copies it into
 * Downloads under the app key folder, then tells the user. The only constructor sets showDialog to
 * true, showToast to false and broadcastAction to null, so only the saved-file dialog is shown.
 */
package app.config;

import android.content.Intent;
import android.os.Environment;

import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import app.storage.ContextCallback;
import app.storage.StorageHelper;

import app.lms.ExamCreatorFragment;

import androidx.fragment.app.FragmentActivity;

public final class DocSaveCallback extends ContextCallback {
    public final String fileName;
    /**
     * Holds the dialogRef argument, not the first constructor argument, which goes to the
     * superclass; it hosts the dialog and the broadcast.
     */
    public final FragmentActivity activity;
    public final boolean showDialog;
    public final boolean showToast;
    public final String broadcastAction;

    public DocSaveCallback(final FragmentActivity activity, final String fileName, final FragmentActivity dialogRef) {
        super(activity);
        this.fileName = fileName;
        this.showDialog = true;
        this.activity = dialogRef;
        this.showToast = false;
        this.broadcastAction = null;
    }

    @Override
    public final void onBytes(final byte[] data) {
        // For appKey A and fileName exam.doc this is A/exam.doc, and the dialog shows
        // Download/A/exam.doc.
        final String publicPath = RaldaLiaApp.appKey + "/" + fileName;

        final FragmentActivity host = activity;

        // Each call overwrites the same temp file, so it holds only the latest document.
        StorageHelper.writeBytes(AppStorage.getFilePath(RaldaLiaApp.storage.tmpDir + "/lastExamDocFile.doc"), data);
        StorageHelper.copyFileToDownloads(AppStorage.getFilePath(RaldaLiaApp.storage.tmpDir + "/lastExamDocFile.doc"), publicPath, null);
        if (showDialog) {
            final String localFile = AppStorage.getFilePath(RaldaLiaApp.storage.tmpDir + "/lastExamDocFile.doc");
            final String location = Environment.DIRECTORY_DOWNLOADS + "/" + publicPath;
            ExamCreatorFragment.buildFileSavedDialog(host, localFile, location).show();
        }
        if (showToast) {
            BaseApplication.showLongToast("Saved To : \n Downloads/" + publicPath);
        }
        if (broadcastAction != null) {
            final Intent intent = new Intent(broadcastAction);
            intent.putExtra("name", fileName);
            intent.putExtra("doc", fileName);
            BaseApplication.sendToOwnPackage(host, intent);
        }
    }

    @Override
    public final void onText(String body) {
    }
}
