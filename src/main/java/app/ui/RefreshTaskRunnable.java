/*
 * Runnable that reloads the stored icon PNG into the editor held by the given refresh listener,
 * reading the path only when it runs.
 */
package app.ui;

import app.config.RaldaLiaApp;

public final class RefreshTaskRunnable implements Runnable {
    public final PhotoEditor.RefreshListener callback;

    public RefreshTaskRunnable(PhotoEditor.RefreshListener refreshListener) {
        callback = refreshListener;
    }//ctr

    @Override
    public final void run() {
        String s = RaldaLiaApp.storage.iconPngPath();
        callback.editor.loadImage(s);
    }//run()


}//class
