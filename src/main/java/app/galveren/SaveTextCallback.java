package app.galveren;

import app.config.RaldaLiaApp;

/**
 * Runs once the storage permission is granted: saves a post's text as "<postCode>.txt".
 */
public final class SaveTextCallback implements Runnable {
    public final MessagePostView holder;
    public final String text;

    public SaveTextCallback(MessagePostView holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public final void run() {
        RaldaLiaApp.storage.shareFile(holder.getActivity(), holder.postCode + ".txt", text);
    }
}
