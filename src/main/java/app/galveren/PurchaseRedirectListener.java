package app.galveren;

import app.config.RaldaLiaApp;
import app.sida.ui.FileShareUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Saves a downloaded post file into the public folder that matches its type, under the app's
 * folder and the file's own name.
 */
public final class PurchaseRedirectListener implements Runnable {
    public final MessagePostView owner;
    public final String filePath;
    public final JSONObject item;
    public final String fileType;

    public PurchaseRedirectListener(MessagePostView owner, String filePath, JSONObject item, String fileType) {
        this.owner = owner;
        this.filePath = filePath;
        this.item = item;
        this.fileType = fileType;
    }

    @Override
    public final void run() {
        FileShareUtil.saveMedia(fileType, filePath, RaldaLiaApp.appKey + "/" + new File(filePath).getName(), null);
    }
}
