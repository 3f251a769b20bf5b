/*
 * Runnable that copies an input stream to an output stream in 4096-byte chunks while driving a
 * ProgressListener through show, updateProgress with the running byte total, and then complete on
 * success or dismiss on failure. It records the outcome in the shared StorageHelper.ready flag:
 * true once the copy and optional finish callback succeed, false on any exception.
 */
package app.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProgressCopyTask implements Runnable {
    public final InputStream input;
    public final OutputStream output;
    public final ProgressListener progress;
    public final Runnable onFinish;

    public ProgressCopyTask(
            ProgressListener progress, FileInputStream in, OutputStream out
    ) {
        this.progress = progress;
        this.input = in;
        this.output = out;
        this.onFinish = null;
    }

    @Override
    public final void run() {
        ProgressListener L = this.progress;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            if (L != null) {
                L.show();
            }
            in = new BufferedInputStream(input);
            out = new BufferedOutputStream(output);
            int dataSize;
            byte[] data = new byte[4096];
            long progressTracker = 0;
            while ((dataSize = in.read(data)) != -1) {
                progressTracker += dataSize;
                if (L != null) {
                    // The running total is a long clamped before the int cast, so a copy past
                    // 2147483647 bytes keeps reporting 2147483647 instead of wrapping negative.
                    L.updateProgress((int) Math.min(progressTracker, Integer.MAX_VALUE));
                }
                out.write(data, 0, dataSize);
            }
            in.close();
            out.close();
            if (L != null) {
                L.complete();
            }
            if ( this.onFinish!=null ) {
                this.onFinish.run();
            }
            StorageHelper.ready = true;
        } catch (Exception ex) {
            StorageHelper.ready = false;
            if (L != null) {
                L.dismiss();
            }
        } finally {
            // Closes the buffered wrapper when it was created, otherwise the raw stream, so
            // streams are released even if wrapping never happened.
            StorageHelper.closeQuietly(in != null ? in : input);
            StorageHelper.closeQuietly(out != null ? out : output);
        }
    }
}
