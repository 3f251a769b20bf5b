package raldalia.activities;

/**
 * Opens the browser's downloads list again once an entry was deleted from it.
 */
public final class AfterDeleteTask implements Runnable {
    public final DeleteItemListener listener;

    public AfterDeleteTask(DeleteItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listSetup.browser.showDownloadsDialog();
    }
}
