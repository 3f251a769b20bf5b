package raldalia.activities;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import java.io.IOException;

/**
 * Opens the PDF named by the viewer's extra "pdf" off the main thread, then hands its
 * PageRenderer to the main handler, which shows the pages one by one.
 */
public final class PdfLoader implements Runnable {
    public final PdfViewer viewer;

    public PdfLoader(PdfViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void run() {
        String path = viewer.getIntent().getStringExtra("pdf");
        try {
            DeviceUtils.mainHandler.post(new PdfViewer.PageRenderer(viewer, path));
        } catch (IOException | RuntimeException e) {
            DeviceUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.showLongToast("Pdf Open Failed !");
                    viewer.finish();
                }
            });
        }
    }
}
