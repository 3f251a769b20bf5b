/*
 * Static helpers read and write files under the app's private directory and save files into the
 * shared Downloads collection through MediaStore. The first StorageHelper constructed sets the
 * shared static context and directory fields, and most other methods need those fields to be
 * non-null. Named text and byte helpers build paths under filesDir or storageDir and delegate to
 * readTextFile, writeTextFile, readBytes or writeBytes. A Downloads save runs insertMediaUri, then
 * openDownloadStream, then either writeStringToStream or a copy task posted to a Handler, and
 * finishes with scanMediaFile.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.paths.BaseApplication;
import app.sida.ui.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Objects;

/**
 * All helpers are static; an instance is only created to initialise the shared fields below.
 */
@SuppressLint("NewApi")
public class StorageHelper {

    /** Closes c when it is not null, ignoring an IOException. */
    public static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
    
    
    /**
     * Returned by the copy helpers as their result; no code in this class assigns it, and
     * writeBytes declares a local of the same name that shadows it.
     */
    public static boolean ready = true;
    /**
     * Set by the first constructor call; the content resolver, the media scan and the MediaStore
     * inserts all read it.
     */
    public static Context appContext;
    public static File storageDir;
    public static File filesDir;
    public static File externalRootDir;
    public static File externalFilesDir;
    
    
    public StorageHelper(Context context)
    {
        super();
        // Any later instance returns at once, so the first Context passed is kept and the
        // directories are computed a single time.
        if(appContext != null)
        {
            return;
        }
        if(appContext == null)
            appContext = context;
        if(filesDir == null)
        {
            Environment.getDataDirectory();
            filesDir = appContext.getFilesDir();
            storageDir = new File(filesDir.getAbsolutePath() + "/Storage");
            if(!storageDir.exists())
            {
                // The results of mkdir and mkdirs are ignored; mkdirs also creates any missing
                // parents.
                storageDir.mkdir();
                storageDir.mkdirs();
            }
            // The app-specific suffix is stripped to reach the external storage root, e.g.
            // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0", with any
            // doubled slashes then collapsed.
            externalRootDir = new File(appContext.getExternalFilesDir(null).getAbsolutePath().replace(("/Android/data/" + appContext.getPackageName() + "/files"), "").replace("//", "/"));
            externalFilesDir = appContext.getExternalFilesDir(null);
        }
        
    }
    
    /**
     * Broadcasts a scan intent for uri within the app's own package, then asks
     * MediaScannerConnection to scan externalRootDir/path/file, e.g.
     * "/storage/emulated/0/Download/a.txt" for path "Download" and file "a.txt".
     */
    public static void scanMediaFile(Uri uri, String path, String file)
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        BaseApplication.sendToOwnPackage(null, mediaScanIntent);
        // The written file's path under the storage root is what gets scanned.
        File ffff = new File(externalRootDir, path + "/" + file);
        String scanPath = ffff.toString();
        MediaScannerConnection.scanFile(appContext, new String[] { scanPath }, null, null);
    }
    
    /**
     * A null stream, such as a failed openDownloadStream, gives false. Otherwise the copy is only
     * posted to a Handler on the calling thread's Looper, so it runs after this method returns.
     * The result and the scan depend on the static ready flag, not on how the copy turns out.
     */
    public static boolean copyStreamToUri(FileInputStream is, OutputStream os, LoadingDialog loadingDialog, String name, String path, Uri uri)
    {
        if((is == null) || (os == null))
            return false;
        // new Handler() binds to the current thread's Looper and throws if that thread has none.
        Handler handler = new Handler();
        handler.post(new ProgressCopyTask(loadingDialog, is, os));
        boolean ready2 = ready;
        if(ready2)
        {
            scanMediaFile(uri, path, name);
        }
        return ready2;
    }
    /**
     * Like copyStreamToUri, this posts the copy and returns the static ready flag without waiting
     * for the copy.
     */
    public static boolean copyStreamAsync(FileInputStream is, FileOutputStream os, Runnable endrunner)
    {
        Handler handler = new Handler();
        handler.post(new CopyTask(is, os, endrunner));
        return ready;
    }
    
    /**
     * Creates the file if it is missing and replaces its contents. Returns false for a null path,
     * null bytes or any exception.
     */
    public static boolean writeBytes(String path, byte[] bs)
    {
        boolean ready = false;
        if(path == null)
            return false;
        if(bs == null)
            return ready;
        File f = new File(path);
        try {
            if(!f.exists())
                f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bs);
            } finally {
                fos.close();
            }
            ready = true;
        } catch (IOException e) {
        } catch (Exception e) { }
        return ready;
    }
    
    /**
     * Returns null for a missing file or on any exception. The buffer is sized from the file
     * length, and a single read call fills it.
     */
    public static byte[] readBytes(String path)
    {
        byte[] result = null;
        File f = new File(path);
        if(!f.exists())
            return result;
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            result = new byte[(int) f.length()];
            buf.read(result, 0, result.length);
            buf.close();
        }
        catch(Exception ex) {
            result = null;
        }
        return result;
    }
    
    /**
     * Copies a file to the downloads folder.
     * 
     * @param pathToCopy - The path of the file to copy.
     * @param targetName - The name of the copied file
     * @param loadingDialog - The LoadingDialog that controls the progress.
     */
    public static boolean copyFileToDownloads(String pathToCopy, String targetName, LoadingDialog loadingDialog)
    {
        FileInputStream is = null;
        try {
            is = new FileInputStream(pathToCopy);
        } catch (Exception e) { }
        // If opening the source failed, no Downloads entry is created and false is returned.
        if(is == null)
            return false;
        // Arguments are evaluated first, so the download entry is inserted before the copy is
        // posted.
        boolean ready2 = copyStreamToUri(is, 
            openDownloadStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DOWNLOADS, targetName), 
            loadingDialog, targetName, Environment.DIRECTORY_DOWNLOADS, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        return ready2;
    }
    
    
    
    
    
    
    /**
     * A path that does not exist counts as deleted and returns true; a null path returns false.
     */
    public static boolean deleteFile(String path)
    {
        if(path == null)
            return false;
        File f = new File(path);
        if(!f.exists())
            return true;
        return f.delete();
    }
    
    /**
     * Requires the constructor to have run, since storageDir is dereferenced without a check.
     */
    public static void createProfilesDir()
    {
        String path = storageDir.getAbsolutePath() + "/sida_profiles";
        File f = new File(path);
        if(f.exists() && f.isDirectory())
            return;
        if(f.mkdir())
            f.mkdirs();
    }
    
    /**
     * Reads filesDir/name through readBytes; filesDir must already be set.
     */
    public static byte[] readFilesDirBytes(String name)
    {
        String path = filesDir.getAbsolutePath() + "/" + name;
        return readBytes(path);
    }
    
    public static String readTextFile(String path)
    {
        File f = new File(path);
        // Both a missing path and a directory give null.
        if(!f.isFile())
            return null;
        String result = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(f));
            String line;
            // Lines are joined with "\n" and no trailing newline, e.g. "a\r\nb\n" reads as "a\nb".
            // On a read error null is returned, as for a missing file.
            while ((line = in.readLine()) != null)
            {
                if(result.length() == 0)
                    result += line;
                else
                    result += "\n" + line;
            }
            in.close();
        } catch (Exception e) {
            try { if(in != null) in.close(); } catch (Exception e2) { }
            result = null;
        }
        return result;
    }
    
    public static String readStorageText(String name)
    {
        // Before initialisation the directory is null, so the method returns null instead of
        // reading.
        if(storageDir == null)
            return null;
        String path = storageDir.getAbsolutePath() + "/" + name;
        return readTextFile(path);
    }
    
    public static String readFilesDirText(String name)
    {
        if(filesDir == null)
            return null;
        String path = filesDir.getAbsolutePath() + "/" + name;
        return readTextFile(path);
    }
    
    public static boolean writeFilesDirBytes(String name, byte[] data)
    {
        if(filesDir == null)
            return false;
        String path = filesDir.getAbsolutePath() + "/" + name;
        return writeBytes(path, data);
    }
    
    /**
     * Takes ownership of out and closes it on both success and failure, so callers must not reuse
     * it. The string is encoded with the platform default charset. Returns true only when the
     * write and both closes succeed.
     */
    public static boolean writeStringToStream(OutputStream out, String str)
    {
        if(out == null)
            return false;
        if(str == null)
            return false;
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(str.getBytes());
            // For a ByteArrayInputStream, available() equals the full remaining length, so one
            // buffer holds the whole string.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            out.write(buffer);
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            try { out.close(); } catch (Exception e2) { }
        }
        return false;
    }
    
    /**
     * The FileOutputStream truncates any existing contents, and the open stream is handed to
     * writeStringToStream, which closes it.
     */
    public static boolean writeTextFile(String path, String text)
    {
        if(path == null)
            return false;
        if(text == null)
            return false;
        OutputStream out = null;
        File f = new File(path);
        try {
            if(!f.exists())
                f.createNewFile();
            out = new FileOutputStream(f);
        } catch(IOException e) { 
            return false; 
        }
        return writeStringToStream(out, text);
    }
    
    /**
     * Inserts a MediaStore row and opens a stream to it. Returns null if the insert gave no uri or
     * opening failed. Callers treat null as failure, because writeStringToStream and
     * copyStreamToUri both return false on a null stream.
     */
    public static OutputStream openDownloadStream(Uri baseUri, String directory, String path)
    {
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = insertMediaUri(baseUri, directory, path);
        OutputStream os = null;
        try {
            // Turns a null uri into an exception that the catch below absorbs, so the method
            // returns null.
            Objects.requireNonNull(uri);
            os = resolver.openOutputStream(uri);
        } catch (Exception e) { }
        return os;
    }
    
    public static boolean saveTextToDownloads(String name, String text)
    {
        String directory = Environment.DIRECTORY_DOWNLOADS;
        boolean ready2 = writeStringToStream(
        openDownloadStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DOWNLOADS, name), 
        text);
        // The media scan runs only when the text was fully written and closed.
        if(ready2)
        {
            directory = Environment.DIRECTORY_DOWNLOADS;
            scanMediaFile(MediaStore.Downloads.EXTERNAL_CONTENT_URI, directory, name);
        }
        return ready2;
    }
    
    public static boolean writeStorageText(String name, String value)
    {
        if(storageDir == null)
            return false;
        String path = storageDir.getAbsolutePath() + "/" + name;
        return writeTextFile(path, value);
    }
    
    public static boolean writeFilesDirText(String name, String value)
    {
        if(filesDir == null)
            return false;
        String path = filesDir.getAbsolutePath() + "/" + name;
        return writeTextFile(path, value);
    }
    
    /**
     * Throws if called before the constructor has set storageDir.
     */
    public static String getStoragePath()
    {
        return storageDir.getAbsolutePath();
    }
    
    @SuppressLint("DefaultLocale")
    public static String getFileExtension(String url) {
        String type = null;
        try {
            url = URLEncoder.encode(url, "UTF-8");
            url = url.replace("+", "%20");
        } catch (Exception e) { }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        type = extension.toLowerCase();
        return type;
    }
    
    /**
     * Splits filepath into a subfolder and a display name, and stores outerPath plus that
     * subfolder as RELATIVE_PATH. With outerPath "Download" and filepath "notes/a.txt", the
     * display name is "a.txt" and the relative path is "Download/notes". For a bare "a.txt", the
     * relative path is just "Download". Any exception gives null.
     */
    public static Uri insertMediaUri(Uri outerUri, String outerPath, String filepath)
    {
        String path2 = ViewUtils.concatThree(outerPath, "/", filepath);
        File file = new File(filepath);
        String outerPath2 = file.getParent();
        String filename2 = filepath;
        if(outerPath2 != null && outerPath2.length() >= 1)
        {
            // Leading and trailing slashes are trimmed so that the folder joins cleanly as
            // outerPath + "/" + folder.
            if(outerPath2.startsWith("/"))
                outerPath2 = outerPath2.substring(1);
            if(outerPath2.endsWith("/"))
                outerPath2 = outerPath2.substring(0, outerPath2.length() - 1);
            filename2 = filepath.replace(outerPath2 + "/", "");
        }
        String mime = getMimeType(path2);
        Uri uri = null;
        try {
            if(outerPath2 == null || outerPath2.length() < 1)
                outerPath2 = outerPath;
            else
                outerPath2 = outerPath + "/" + outerPath2;
            ContentResolver resolver = appContext.getContentResolver();
            ContentValues valueSet = new ContentValues();
            valueSet.put(MediaStore.MediaColumns.DISPLAY_NAME, filename2);
            valueSet.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            valueSet.put(MediaStore.MediaColumns.RELATIVE_PATH, outerPath2);
            uri = resolver.insert(outerUri, valueSet);
        } catch (Exception e) { }
        return uri;
    }
    
    /**
     * Matches by substring, e.g. query "image" matches "image/png"; unrecognised extensions yield
     * "unknown/filetype".
     */
    public static boolean mimeTypeContains(String filepath, String query)
    {
        return (getMimeType(filepath).indexOf(query) >= 0);
    }
    
    public static String getMimeType(String filepath) {
        String type = "unknown/filetype";
        String extension = getFileExtension(filepath);
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // MimeTypeMap returns null for unrecognised or empty extensions, and the fallback keeps
        // callers such as mimeTypeContains from receiving null.
        if(type == null)
            type = "unknown/filetype";
        return type;
    }
    
    /**
     * Returns bare file names, not paths, or null when listFiles fails, as for a missing path or a
     * non-directory. Names are ordered by String.compareTo, so the order is case-sensitive and "B"
     * sorts before "a".
     */
    public static String[] listSortedFileNames(String path)
    {
        File[] files = new File(path).listFiles();
        if(files == null)
            return null;
        String[] result = new String[files.length];
        int i = 0, j = 0;
        for(File file : files)
        {
            result[j] = file.getName();
            j++;
        }
        i = 0;
        // Any smaller later name is swapped into slot i, so each slot ends up holding the minimum
        // of the rest. For example, [c, a, b] becomes [a, c, b] at i = 0 and then [a, b, c] at i =
        // 1.
        for(i = 0; i < result.length - 1; i++)
        {
            for(int iter = i + 1; iter < result.length; iter++)
            {
                if(result[i].compareTo(result[iter]) > 0)
                {
                    String tmp = result[i];
                    result[i] = result[iter];
                    result[iter] = tmp;
                    
                }
            }
        }
        return result;
    }
    

}
