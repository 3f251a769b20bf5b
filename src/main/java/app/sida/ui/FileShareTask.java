/*
 * Runnable that holds an owner, a path and a MIME type, and when run passes the path and MIME type
 * to StorageHelper.saveTextToDownloads.
 */
package app.sida.ui;

import app.storage.StorageHelper;

public final class FileShareTask implements Runnable
{

    public final AppStorage owner;
    public final String path;
    public final String mime;

    public FileShareTask(AppStorage owner, String path, String mime)
    {

        this.owner = owner;
        this.path = path;
        this.mime = mime;
    }

    @Override
    public final void run()
    {

        StorageHelper.saveTextToDownloads(path, mime);
    }
}
