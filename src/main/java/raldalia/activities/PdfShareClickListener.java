/*
 * Handles a tap on a PDF page image by offering a three-choice dialog: share, edit then share, or
 * share the whole file. The chosen index decides the path: index 2 hands PdfViewer.PageRenderer's
 * static pdfFile to FileShareUtil, while 0 and 1 go to PdfViewer.PageRenderer.exportBitmap with
 * the tapped ImageView. The dialog is built on the activity held statically by
 * PdfViewer.PageRenderer, but the export call gets the activity passed to this listener's
 * constructor.
 */
package raldalia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import app.paths.BaseApplication;
import app.sida.ui.FileShareUtil;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import java.io.FileNotFoundException;

public final class PdfShareClickListener implements View.OnClickListener {

    public final Activity activity;

    public PdfShareClickListener(final Activity activity) {

        super();

        this.activity = activity;

    }

    @Override
    public final void onClick(final View ImgShare) {

        // The clicked view must be an ImageView, or this cast throws ClassCastException.
        final ImageView imageView = (ImageView) ImgShare;

        final String[] actions = new String[]{
                BaseApplication.getStringOrEmpty(R.string.str_share),
                BaseApplication.getStringOrEmpty(R.string.str_edit_then_share),
                BaseApplication.getStringOrEmpty(R.string.str_share_file),
        };
        final AlertDialog.Builder builder = UiHelper.createChoiceDialog(PdfViewer.PageRenderer.activity, actions
                , new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface
                            , int i) {

                        // i is the position in actions: 0 exports with the flag true, 1 with
                        // false, and 2 shares the file.
                        if (i == 2)
                            FileShareUtil.shareFile(PdfViewer.PageRenderer.activity, PdfViewer.PageRenderer.pdfFile);
                        else {
                            try {
                                PdfViewer.PageRenderer.exportBitmap(activity, imageView, (i == 0));
                            } catch (FileNotFoundException e) {
                                // Only a FileNotFoundException is caught; the user then sees a
                                // long toast.
                                BaseApplication.showLongToast("Pdf Image Share Failed !");
                            }
                        }
                    }
                });
        builder.setIcon(R.drawable.icon_share);
        builder.setTitle(R.string.str_select_action);
        builder.create().show();

    }
}
