/*
 * Dialog confirm handler that deletes one entry from the download manager's JSON list, saves the
 * whole list as a preference string and refreshes the display.
 */
package app.ui;

import raldalia.activities.DownloadManager;

import android.content.DialogInterface;

import app.paths.BaseApplication;

public final class RemoveKeyListener implements DialogInterface.OnClickListener
{
    public final DownloadManager ctx;
    public final String key;
    public RemoveKeyListener(DownloadManager ctx, String key) { this.ctx = ctx; this.key = key; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // If the key is absent, nothing is removed, saved or refreshed, so a repeated confirm for
        // the same key does nothing.
        if (ctx.downloads.has(key))
        {
            ctx.downloads.remove(key);
            String value = ctx.downloads.toString();
            BaseApplication.savePreferenceString(ctx.downloadsListKey, value);
            ctx.refreshList();
        }
    }
}
