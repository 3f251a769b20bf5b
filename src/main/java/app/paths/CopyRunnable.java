/*
 * Shares one file through an ACTION_SEND intent when run. The intent carries a FileProvider
 * content URI from DeviceUtils.getFileUri, a MIME type from StorageHelper, and the title, text and
 * a fixed subject as extras. When targetPackage is null it starts either a chooser or the bare
 * intent. Otherwise it first checks that the package is installed and then addresses the intent to
 * it. After starting an activity it records the file's name in preferences, under a key built from
 * the app's package name.
 */
package app.paths;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.storage.StorageHelper;

import java.io.File;

public final class CopyRunnable implements Runnable {

    public final Context context;
    public final File file;
    public final String title;
    public final String text;
    public final String targetPackage;


    @Override
    public final void run() {
        this.execute();
    }

    public CopyRunnable(Context context, File copied, String title, String text) {
        super();
        this.context = context;
        this.file = copied;
        this.title = title;
        this.text = text;
        this.targetPackage = null;
    }

    private final void execute() {

        final Context context = this.context;
        final String packageName = context.getApplicationContext().getPackageName();
        final File fileToShare = this.file;

        // The URI uses the "<package>.fileprovider" authority, so the file must lie under a path
        // that provider exposes; otherwise FileProvider.getUriForFile throws and nothing is
        // shared.
        final Uri fileUri = DeviceUtils.getFileUri(context, fileToShare.getAbsolutePath());
        final String subject = "Share File";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String mimeType = StorageHelper.getMimeType(fileToShare.getAbsolutePath());
        shareIntent.setDataAndType(fileUri, mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Without this read grant, the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String shareKey;

        if (null == targetPackage) {
            // On SDK 30 and above the intent is wrapped in a chooser titled with the subject;
            // below that it is started directly.
            context.startActivity(DeviceUtils.isSdkAtLeast(30) ? Intent.createChooser(shareIntent, subject) : shareIntent);
            // For a package name "a.b" the key is "_a.b_LAST_SHARED_ITEM_", the same key that the
            // targeted branch writes.
            shareKey = '_' + packageName + "_LAST_SHARED_ITEM_";
            BaseApplication.savePreferenceString(shareKey, fileToShare.getName());
            return;
        }

        // When the package is missing, a toast is shown and the method returns before the last
        // shared name is saved.
        if (!DeviceUtils.isPackageInstalled(context, targetPackage)) {
            BaseApplication.showLongToast("Sharing Package '" + targetPackage + "' Not Installed");
            return;
        }
        shareIntent.setPackage(targetPackage);
        context.startActivity(shareIntent);

        shareKey = '_' + packageName + "_LAST_SHARED_ITEM_";
        BaseApplication.savePreferenceString(shareKey, fileToShare.getName());

    }

}
