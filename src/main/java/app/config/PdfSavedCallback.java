/*
 * Finishes a PDF build. The generated file at filePath is copied into Downloads under the app key
 * folder, and a dialog shows the saved location and offers two actions on the local file. The
 * received bytes and any text body are not used.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import app.storage.ContextCallback;
import app.storage.StorageHelper;
import app.ui.DeleteFileListener;
import app.ui.FileActionListener;

import ir.apgol.sidaassistant.R;

public final class PdfSavedCallback extends ContextCallback {
    public final String fileName;
    public final String filePath;
    /**
     * The last constructor argument, used to build the dialog; generatePdf passes the same
     * activity for both arguments.
     */
    public final Context context2;

    public PdfSavedCallback(final Activity activity, final String fileName, final String filePath, final Activity context) {
        super(activity);
        this.fileName = fileName;
        this.filePath = filePath;
        this.context2 = context;
    }

    @Override
    public final void onBytes(final byte[] data) {
        final String publicPath = RaldaLiaApp.appKey + "/" + fileName;

        final String localFile = filePath;
        StorageHelper.copyFileToDownloads(localFile, publicPath, null);

        final String location = Environment.DIRECTORY_DOWNLOADS + "/" + publicPath;
        final Context context = context2;
        // Both buttons get listeners built around localFile, the temporary copy, not the copy in
        // Downloads.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.str_file_saved_successfully)
                .setIcon(android.R.drawable.ic_menu_save)
                .setMessage(location)
                .setPositiveButton(R.string.str_open_file, new FileActionListener(context, localFile))
                .setNegativeButton(R.string.str_share, new DeleteFileListener(context, localFile));
        builder.create().show();
    }

    @Override
    public final void onText(final String body) {
    }
}
