package app.matches;

import android.content.Context;

import app.storage.StorageHelper;

import java.io.File;

/**
 * Builds on StorageHelper.filesDir, read after the super constructor has run.
 */
public final class MatchFileStorage extends StorageHelper {

    public MatchFileStorage(Context appContext) {
        super(appContext);
        // Create files dir for user cache data
        File casheDir;
        // Existing directories are left as they are. mkdirs retries the same path, creating any
        // missing parents. A failure of both calls is not reported.
        casheDir = new File(StorageHelper.filesDir + "/" + "AnGapsMatches");
        if (!casheDir.isDirectory()) casheDir.mkdir();
        if (!casheDir.isDirectory()) casheDir.mkdirs();
        // Create files dir for user extra data
        casheDir = new File(StorageHelper.filesDir + "/" + "AnGapsExtras");
        if (!casheDir.isDirectory()) casheDir.mkdir();
        if (!casheDir.isDirectory()) casheDir.mkdirs();
        // Create files dir for favorite cache data
        casheDir = new File(StorageHelper.filesDir + "/" + "AnGapsFavorites");
        if (!casheDir.isDirectory()) casheDir.mkdir();
        if (!casheDir.isDirectory()) casheDir.mkdirs();
    }
}
