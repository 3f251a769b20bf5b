/*
 * Receives sync results for SyncClickListener: byte results are ignored, and a text result makes
 * the fragment rebuild its alert list.
 */
package telbeno.ui.suggestions;

import app.storage.ContextCallback;

public final class SyncResultCallback extends ContextCallback {

    public final SyncClickListener listener;

    public SyncResultCallback(SyncClickListener syncClickListener) {
        this.listener = syncClickListener;
    }

    @Override
    public final void onBytes(byte[] bArr) {
    }

    @Override
    public final void onText(String str) {
        // The received text is not read; populateAlarms re-reads the alarm-message setting from
        // RaldaLiaApp.dataModel instead.
        this.listener.fragment.populateAlarms();
    }
}
