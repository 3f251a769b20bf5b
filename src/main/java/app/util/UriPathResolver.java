package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import app.storage.StorageHelper;

public final class UriPathResolver {
    /**
     * Returns a filesystem path for the uri, or null when none is derived.
     */
    public static String getPath(Context context, Uri uri) {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // split[0] names the volume and split[1] the path below it; only the primary
                // volume is resolved.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", -1);
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return StorageHelper.externalRootDir.getAbsolutePath() + "/" + split[1];
                }
                // non-primary volumes, e.g. sd card
                return null;
            }
            // DownloadsProvider
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);
                // A raw: id carries the path itself after the prefix.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver()
                            .query(uri, new String[]{"_display_name"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Any first row wins. The path is built from the display name under the
                        // external Download folder, not read from the provider, and is used only
                        // when a file exists there.
                        String path = StorageHelper.externalRootDir.getAbsolutePath() + "/Download/" + cursor.getString(0);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            return path;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                try {
                    // parseId reads the uri's last segment as a number; a non-numeric id throws
                    // and is turned into null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), ContentUris.parseId(uri));
                    return getDataColumn(context, contentUri, null, null);
                } catch (Exception e) {
                    return null;
                }
            }
            // MediaProvider
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For types other than image, video or audio, the content uri stays null and no
                // path is derived.
                if (contentUri == null) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // MediaStore (and general)
        return getDataColumn(context, uri, null, null);
    }

    // Reads the local file path column of the first row matching the selection
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the first matching row is read, and the cursor is closed on every path,
            // including exceptions.
            cursor = context.getContentResolver()
                    .query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
