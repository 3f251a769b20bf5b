/*
 * Copies one file stream into another in 4096-byte chunks as a Runnable, reporting progress to a
 * listener when one is set. Success sets the shared StorageHelper.ready flag to true after closing
 * both streams and running the optional finish callback, and any exception sets it to false
 * instead. Both raw streams are passed to StorageHelper.closeQuietly in every case.
 */
package app.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class CopyTask implements Runnable {

    public final FileInputStream input;
    public final FileOutputStream output;
    public  final Runnable onFinish;

    public CopyTask(FileInputStream in, FileOutputStream out, Runnable r) {
        this.input = in;
        this.output = out;
        this.onFinish = r;
    }

    public final ProgressListener progress = null;
    @Override
    public final void run() {
        ProgressListener L = this.progress;
        try {
            if (L != null) {
                L.show();
            }
            BufferedInputStream in = new BufferedInputStream(input);
            BufferedOutputStream out = new BufferedOutputStream(output);
            int dataSize;
            byte[] data = new byte[4096];
            long progressTracker = 0;
            while ((dataSize = in.read(data)) != -1) {
                progressTracker += dataSize;
                if (L != null) {
                    L.updateProgress((int) progressTracker);
                }
                out.write(data, 0, dataSize);
            }
            // Closing the buffered output flushes its last partial chunk, so the finish callback
            // below only runs once all bytes are written.
            in.close();
            out.close();
            if (L != null) {
                L.complete();
            }
            if ( onFinish!=null ) {
                onFinish.run();
            }
            StorageHelper.ready = true;
        } catch (Exception ex) {
            StorageHelper.ready = false;
        } finally {
            StorageHelper.closeQuietly(input);
            StorageHelper.closeQuietly(output);
        }
    }

}
