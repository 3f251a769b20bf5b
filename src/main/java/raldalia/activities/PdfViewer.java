/*
 * Shows a PDF as a vertical list of page images on a white scrolling screen. onCreate nests a
 * LinearLayout in a ContentLayout in the scroll view, keeps all three in static fields, and starts
 * a PdfLoader on a new thread. A PageRenderer draws one page per run, adds its image and
 * page-number label to the shared pageContainer, and reposts itself on the main handler every 50
 * ms until pageCount pages are added. exportBitmap writes an image view's bitmap as a PNG to one
 * fixed path, then either shares it or opens it in PhotoEditor.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.BaseApp;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.FileShareUtil;
import app.storage.BaseTask;
import app.widget.ContentLayout;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfViewer extends BaseApp implements View.OnTouchListener  {

    /**
     * These are static so PageRenderer can add views without a viewer reference; they always point
     * at the views of the last viewer that was created.
     */
    public static ScrollView scrollView;
    public static LinearLayout pageContainer;
    public static ContentLayout contentView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_layout_scrollview);
        scrollView = findViewById(R.id.ScrlMainScroll);
        scrollView.setBackgroundColor(Color.WHITE);
        // Inflated with no parent; it is attached under contentView on the next lines.
        pageContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.fallon_layout_linear,null);
        contentView = new ContentLayout((Activity) this);
        contentView.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(pageContainer);
        scrollView.addView(contentView);
        Thread thread = null;
        // Any failure to create or start the loader thread is rethrown unchecked, which ends
        // onCreate.
        try {
            thread = new Thread(new PdfLoader( this ));
            thread.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    public static final class PageRenderer extends BaseTask {

        /**
         * Static, so every PageRenderer uses the activity and file given to the most recent
         * constructor.
         */
        public static Activity activity;
        public static File pdfFile;
        public final int pageCount;
        public int currentPage = 0;

        /**
         * Opens the file once only to read the page count, then closes the renderer; an unreadable
         * file or a non-PDF file throws IOException here.
         */
        public PageRenderer(PdfViewer activity, String pdfFilePath) throws IOException {
            PageRenderer.activity = activity;
            pdfFile = new File(pdfFilePath);
            PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            pageCount = pdfRenderer.getPageCount();
            pdfRenderer.close();
            this.currentPage = 0;
        }


        @Override
        public final void run() {
            try {
                int pageIndex = currentPage;
                // Each run reopens the file, so no renderer stays open between page posts.
                PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
                Bitmap pageBitmap = null;
                if (pageIndex <= pdfRenderer.getPageCount()) {
                    PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
                    // The bitmap is 50 pixels larger than the page in each direction; for example,
                    // a 595x842 page gives a 645x892 bitmap.
                    pageBitmap = Bitmap.createBitmap(page.getWidth() +50, page.getHeight() +50, Bitmap.Config.ARGB_8888);
                    // Rendering doesn't paint a background, so the white fill keeps blank areas
                    // from being transparent.
                    pageBitmap.eraseColor(Color.WHITE);
                    page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // The page must be closed before its renderer is closed.
                    page.close();
                    pdfRenderer.close();
                }
                Activity activity0 = PageRenderer.activity;
                ImageView imageView = new ImageView(PageRenderer.activity);
                imageView.setPadding(5, 5, 5, 5);
                imageView.setImageBitmap(pageBitmap);
                imageView.setOnClickListener(new PdfShareClickListener(activity0));
                TextView noPages = new TextView(PageRenderer.activity);
                // (currentPage + 1) is added before the string concatenation, so index 0 is
                // labelled "1".
                noPages.setText(currentPage+1+"");
                noPages.setTextColor(Color.BLACK);
                noPages.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                pageContainer.addView(imageView);
                pageContainer.addView(noPages);

                // For pageCount 3, runs handle indices 0, 1 and 2, and the third run posts nothing
                // more; the reposted runs execute on the main thread, where adding views is
                // allowed.
                currentPage++;
                if (currentPage < pageCount) {
                    DeviceUtils.mainHandler.postDelayed(this, 50L);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The view's drawable must be a BitmapDrawable; an output path that can't be opened throws
         * FileNotFoundException. Every call overwrites the same file.
         */
        public static void exportBitmap(Activity activity0, ImageView imageView, final boolean ACTION_UPLOAD) throws FileNotFoundException {
            String pathname = AppStorage.iconPngPath();
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            FileOutputStream out = new FileOutputStream(pathname);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The PhotoEditor screen receives the written path in the "photo" extra.
            if (ACTION_UPLOAD) {
                FileShareUtil.shareFile(activity, new File(pathname) );
            } else {
                activity0.startActivity(new Intent( activity0, PhotoEditor.class ).putExtra("photo", pathname));
            }
        }
    }


}
