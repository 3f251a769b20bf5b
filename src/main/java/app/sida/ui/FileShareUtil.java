/*
 * Copies a local file out to shared storage or hands it to other apps, and opens an address in the
 * app's web activity. Saving sorts the file by MIME type into the video, image or audio MediaStore
 * collection, or else into Downloads, then reports the outcome and the target folder by toast.
 * Sharing sends files outside StorageHelper.filesDir straight through a send intent. Files inside
 * it are first copied under a fresh name to StorageHelper.getStoragePath() through
 * StorageHelper.copyStreamAsync. While RaldaLiaApp.syncEnabled is set, saving and sharing each run
 * only when their own flag is present in RaldaLiaApp.dataModel.
 */
package app.sida.ui;

import raldalia.activities.WebBrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.paths.CopyRunnable;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileShareUtil extends DeviceUtils {
    public static void saveMedia(String mimeType, String sourcePath, String fileName, LoadingDialog loadingDialog) {
        String message;
        String folderText;
        boolean copyFileToDownloads;
        // A null flag value means the feature is switched off for now, so the method stops after
        // the toast; with sync off the flag is not consulted at all.
        if (RaldaLiaApp.syncEnabled) {
            if (RaldaLiaApp.dataModel.getStringValue("android_file_save_enabled") == null) {
                BaseApplication.showResourceToast(R.string.str_saving_temporary_disabled);
                return;
            }
        }
        // fileName supplies the type only when the caller passed none; the substring tests below
        // need a non-null type.
        if (mimeType == null) {
            mimeType = StorageHelper.getMimeType(fileName);
        }
        // Built on a fresh builder, so the label is the folder resource text plus one space, and
        // each branch appends its own directory name to it.
        String folderLabel = ViewUtils.appendResourceText(R.string.str_folder, new StringBuilder(), " ");
        // The substring tests run in the order video, image, audio, so a type such as "image/png"
        // lands in the Pictures collection. Anything matching none of them, such as
        // "application/pdf", goes to Downloads.
        if (mimeType.contains("video")) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(sourcePath);
            } catch (Exception unused) {
                // an unreadable source is passed on as null
            }
            // The same fileName, directory and collection go both to openDownloadStream, which
            // opens the output, and to copyStreamToUri, whose boolean result picks the toast
            // below.
            copyFileToDownloads = StorageHelper.copyStreamToUri(inputStream, StorageHelper.openDownloadStream(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, fileName), loadingDialog, fileName, Environment.DIRECTORY_MOVIES, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            folderText = ViewUtils.newBuilder(folderLabel).append(Environment.DIRECTORY_MOVIES).toString();
        } else if (mimeType.contains("image")) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(sourcePath);
            } catch (Exception unused) {
                // an unreadable source is passed on as null
            }
            copyFileToDownloads = StorageHelper.copyStreamToUri(inputStream, StorageHelper.openDownloadStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, fileName), loadingDialog, fileName, Environment.DIRECTORY_PICTURES, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            folderText = ViewUtils.newBuilder(folderLabel).append(Environment.DIRECTORY_PICTURES).toString();
        } else if (mimeType.contains("audio")) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(sourcePath);
            } catch (Exception unused) {
                // an unreadable source is passed on as null
            }
            copyFileToDownloads = StorageHelper.copyStreamToUri(inputStream, StorageHelper.openDownloadStream(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, fileName), loadingDialog, fileName, Environment.DIRECTORY_MUSIC, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            folderText = ViewUtils.newBuilder(folderLabel).append(Environment.DIRECTORY_MUSIC).toString();
        } else {
            // Non-media files skip the stream opening and pass the path itself to
            // StorageHelper.copyFileToDownloads.
            copyFileToDownloads = StorageHelper.copyFileToDownloads(sourcePath, fileName, loadingDialog);
            folderText = ViewUtils.newBuilder(folderLabel).append(Environment.DIRECTORY_DOWNLOADS).toString();
        }
        if (copyFileToDownloads) {
            // For an image the toast reads the finished text, a blank line, then the folder label
            // followed by "Pictures".
            StringBuilder messageBuilder = new StringBuilder().append(BaseApplication.getStringOrEmpty(R.string.str_save_finished)).append("\n\n");
            messageBuilder.append(folderText);
            message = messageBuilder.toString();
            BaseApplication.showLongToast(message);
            return;
        }
        BaseApplication.showResourceToast(R.string.str_save_failed);
    }

    public static void shareFile(Context context, File file) {
        if (RaldaLiaApp.syncEnabled) {
            if (RaldaLiaApp.dataModel.getStringValue("android_file_share_enabled") == null) {
                BaseApplication.showResourceToast(R.string.str_sharing_temporary_disabled);
                return;
            }
        }
        // A null file is ignored without any message.
        if (file != null) {
            String name = file.getName();
            String shareText = "Sharing File : " + file.getName();
            String absolutePath = StorageHelper.filesDir.getAbsolutePath();
            String packageName = context.getApplicationContext().getPackageName();
            if (file.getAbsolutePath().startsWith(absolutePath)) {
                // private files are copied to shared storage before being shared
                String sharedName = "file" + StringUtils.uniqueId() + file.getName();
                String sharedPath = StorageHelper.getStoragePath() + "/" + sharedName;
                File sharedFile = new File(sharedPath);
                // The preference key embeds the package name; the copy it names is deleted, if it
                // is still a regular file, so earlier shared copies do not pile up in shared
                // storage.
                String lastShared = BaseApplication.preferences.getString("_" + packageName + "_LAST_SHARED_ITEM_", null);
                if (lastShared != null) {
                    File previousFile = new File(StorageHelper.getStoragePath() + "/" + lastShared);
                    if (previousFile.isFile()) {
                        previousFile.delete();
                    }
                }
                String sourcePath = file.getAbsolutePath();
                CopyRunnable fileShareTask = new CopyRunnable(context, sharedFile, name, shareText);
                File sourceFile = new File(sourcePath);
                File targetFile = new File(sharedPath);
                if (!targetFile.exists()) {
                    try {
                        targetFile.createNewFile();
                        // Both streams are opened here and handed to copyStreamAsync together with
                        // the CopyRunnable built from the new file, the name and the share text;
                        // this method returns right after the call.
                        StorageHelper.copyStreamAsync(new FileInputStream(sourceFile), new FileOutputStream(targetFile), fileShareTask);
                        return;
                    } catch (IOException unused) {
                        // Removes the target made by createNewFile so that no empty copy is left
                        // behind after a failed open.
                        targetFile.delete();
                        BaseApplication.showLongToast("Sharing failed : " + name);
                        return;
                    }
                }
                return;
            }
            // Files outside filesDir are shared in place: the uri from DeviceUtils.getFileUri
            // fills both the intent data and the stream extra, with a type derived from the path.
            Uri fileUri = DeviceUtils.getFileUri(context, file.getAbsolutePath());
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setDataAndType(fileUri, StorageHelper.getMimeType(file.getAbsolutePath()));
            intent.putExtra("android.intent.extra.STREAM", fileUri);
            intent.putExtra("android.intent.extra.TITLE", name);
            intent.putExtra("android.intent.extra.TEXT", shareText);
            intent.putExtra("android.intent.extra.SUBJECT", "Share File");
            intent.addFlags(1);
            // Only when DeviceUtils.isSdkAtLeast(30) holds is the intent wrapped in a chooser
            // titled "Share File"; otherwise it is started directly.
            if (DeviceUtils.isSdkAtLeast(30)) {
                intent = Intent.createChooser(intent, "Share File");
            }
            context.startActivity(intent);
        }
    }

    public static void openUrl(Activity settings, String url) {
        // The WebBrowser default is stored in RaldaLiaApp, so later calls reuse it unless it is
        // replaced.
        if (RaldaLiaApp.webActivity == null) {
            RaldaLiaApp.webActivity = WebBrowser.class;
        }
        // The target is whatever class RaldaLiaApp.webActivity holds at call time, and the address
        // travels in the "url" extra.
        Intent intent = new Intent(settings, RaldaLiaApp.webActivity);
        intent.putExtra("url", url);
        settings.startActivity(intent);
    }
}
