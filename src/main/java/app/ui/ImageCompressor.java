/*
 * Background task that shrinks the stored icon file below a limit in KB by re-encoding it as JPEG.
 * It first runs onStart on the UI thread, then stops early with a toast if the limit is 4 KB or
 * less, if the file already fits, or if the limit is below PhotoEditor's estimated minimum.
 * Otherwise it lowers JPEG quality 5 points per pass on a temporary .jpg until that file fits. It
 * then re-encodes once at that quality, renames the result over the source, pauses, and on the UI
 * thread shows the size and reloads the image. onFinish runs on the UI thread in all four
 * outcomes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Optimize an image to make smaller file size
 */
public final class ImageCompressor implements Runnable {
    public final PhotoEditor activity;
    public final Runnable onStart; //on start task
    /**
     * The maximum file size wanted by the user, in KB
     */
    public final long maxSizeKb;
    public final Runnable onFinish; //onFinish task
    /**
     * Should show a toast message describing result.
     */
    public final boolean showResult;

    public ImageCompressor(PhotoEditor tmpActivity,
                                  Runnable start ,
                                  long maxSize, Runnable finish) {
        this.activity = tmpActivity;
        this.onStart = start;
        this.maxSizeKb = maxSize;
        this.onFinish = finish;
        // Always true here, so the result toast depends only on whether compression succeeded.
        this.showResult = true;
    } //ctr

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(onStart != null)     onStart.run();
            }
        });
        // Limits of 4 KB and below are refused before the file is even read.
        if(maxSizeKb <= 4){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.showResourceToast(R.string.str_no_compression_for_under_5kb);
                    if(onFinish != null) onFinish.run();
                }
            });
            return;
        }

        String filePath = RaldaLiaApp.storage.iconPngPath();
        File file1 = new File(filePath);
        // The comparison is in bytes, so a 300 KB limit passes any file of 307200 bytes or less
        // untouched.
        if(file1.length() <= maxSizeKb * 1024){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.showResourceToast(R.string.str_compression_finished);
                    if(onFinish != null) onFinish.run();
                }
            });
            return;
        }

        //+++++++++++++++++++++++++++++++++++++++++++
        final long minSize = (long) PhotoEditor.estimateMinKb(file1.length());
        //+++++++++++++++++++++++++++++++++++++++++++
        if (maxSizeKb < minSize) {
            final String minStr = BaseApplication.getStringOrEmpty(R.string.str_minimum_size_for_this_file);
            final String show = ViewUtils.newBuilderWith(minStr, " ").append(minSize).append(" ")
                    .append(BaseApplication.getStringOrEmpty(R.string.str_kb)).toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.showLongToast(show);
                    if(onFinish != null) onFinish.run();
                }
            });
            return;
        }
        //+++++++++++++++++++++++++++++++++++++++++++

        //final calculation
        final String saveTo = ViewUtils.concatStrings(filePath, ".jpg");
        File bestFile = new File(filePath);
        //+++++++++++++++++++++++++++++++++++++++++++
        long minPicSize = (long) PhotoEditor.estimateMinKb(bestFile.length());
        long calibratedSize = maxSizeKb;
        if (maxSizeKb < minPicSize)
            calibratedSize = minPicSize + 1;
        // Target in bytes; for example, 200 KB gives 204800.
        long targetSize = calibratedSize * 1024;
        long currentSize = targetSize + 100; //forces at least one pass
        int compression = 100;
        //+++++++++++++++++++++++++++++++++++++++++++
        //mechanism to reach max quality
        while ( currentSize >  targetSize ) {
            // Quality drops before each encode, so the first attempt uses 95, then 90 and so on.
            // Once quality reaches -5, Bitmap.compress throws IllegalArgumentException, and the
            // catch sets it back to 0 and leaves the loop.
            compression -= 5;
            //+++++++++++++++++++++++++++++++++++++++++++
            Bitmap image = BitmapFactory.decodeFile(filePath);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(saveTo);
                image.compress(Bitmap.CompressFormat.JPEG, compression, out);
                bestFile = new File(saveTo);
            } catch (Exception e) {
                // Steps back to the last quality that was tried before the failure, then ends the
                // search.
                compression += 5;
                //for sure in some cases we cant go farther
                break;
            } finally {
                if (out != null) try { out.close(); } catch (Exception ignored) { }
            } //end catch
            currentSize = bestFile.length();
        } //while
        //+++++++++++++++++++++++++++++++++++++++++++
        //delete temp file after calculation anyway
        new File(saveTo).delete();
        //+++++++++++++++++++++++++++++++++++++++++++
        Bitmap image = BitmapFactory.decodeFile(filePath);
        FileOutputStream out = null;
        // written stays false when compress reports failure or throws, and a failed close also
        // resets it.
        boolean written = false;
        try {
            out = new FileOutputStream(saveTo);
            written = image.compress(Bitmap.CompressFormat.JPEG, compression, out);
        }catch (Exception e) {
            //just ignore last compression desire if an exception happen
        } finally {
            if (out != null) try { out.close(); } catch (Exception ignored) { written = false; }
        }
        File tempFile = new File(saveTo);
        // The source is replaced only when the encode succeeded and the rename worked; in every
        // other case the original file is kept.
        final boolean compressed = written && tempFile.renameTo(new File(filePath));
        // After a successful rename nothing is left at saveTo, so this delete only matters on
        // failure.
        tempFile.delete();
        bestFile = new File(filePath);
        //show result
        StringBuilder builder = ViewUtils.newBuilderWith(BaseApplication.getStringOrEmpty(R.string.str_compression_finished), " : ");
        // Reports the size of whatever is now at filePath, which is the original file when no
        // rename happened.
        builder.append(StringUtils.formatSize(bestFile.length()));
        final String resultMessage = builder.toString();
        //+++++++++++++++++++++++++++++++++++++++++++
        try { Thread.sleep(1500); } catch (Exception e) {}
        //+++++++++++++++++++++++++++++++++++++++++++
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showResult && compressed) BaseApplication.showToast(Toast.LENGTH_SHORT,
                        BaseApplication.appContext, resultMessage);
                if(onFinish != null) onFinish.run();
                // Reloads from the original path, so the editor shows the new file, or the old one
                // if nothing was replaced.
                activity.loadImage(filePath);
            }
        });
    } //run()











}//class
