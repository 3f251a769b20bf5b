/*
 * Takes a downloaded picture as Base64 text, decodes it and writes it as imagesDir/fileName. It
 * then sends the image sync broadcast for the writer code, which UserSession.loadPicture waits on
 * to redraw the picture. If any step throws, including on bad Base64, the rest is skipped and
 * nothing is broadcast.
 */
package app.profile;

import android.content.Context;
import android.util.Base64;

import java.io.File;

import app.sida.ui.AppStorage;

import app.config.RaldaLiaApp;
import app.storage.ContextCallback;
import app.storage.StorageHelper;

/** Base64-decodes downloaded picture data, saves it to local image storage and broadcasts an image sync. */
public final class PictureSaver extends ContextCallback {
    public final String fileName;
    /**
     * User code the picture belongs to; it names the broadcast, not the file.
     */
    public final String writer;

    public PictureSaver(Context context, String fileName, String writer) {
        super(context);
        this.fileName = fileName;
        this.writer = writer;
    }

    @Override
    public final void onBytes(byte[] imageBytes) {
        try {
            byte[] decodedBytes = Base64.decode(imageBytes, 0);
            String fileName = this.fileName;
            // Only a bare name is written: "pic.jpg" becomes imagesDir + "/pic.jpg", while
            // "a/pic.jpg", ".." or "" return without saving or broadcasting.
            if (!isPlainFileName(fileName)) {
                return;
            }
            AppStorage appStorage = RaldaLiaApp.storage;
            StringBuilder sb = new StringBuilder();
            String imagesDir = appStorage.imagesDir;
            String filePath = sb.append(imagesDir).append("/").append(fileName).toString();
            StorageHelper.writeBytes(AppStorage.getFilePath(filePath), decodedBytes);
            ProfileHelper.broadcastImageSync(this.writer);
        } catch (Exception exception) {
        }
    }

    @Override
    public final void onText(String s) {
    }

    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && new File(name).getName().equals(name);
    }
}
