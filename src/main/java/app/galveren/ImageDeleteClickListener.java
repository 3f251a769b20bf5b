/*
 * Asks for confirmation before removing the editor's poster image. Yes runs
 * ImageDeleteConfirmListener, which hides the thumbnail and clears its path tag, and no only
 * dismisses.
 */
package app.galveren;

import android.app.AlertDialog;
import android.view.View;

import ir.apgol.sidaassistant.R;

/**
 * Click listener for removing the attached image.
 */
public final class ImageDeleteClickListener implements View.OnClickListener {
    public final ScheduledPostEditor editor;

    public ImageDeleteClickListener(ScheduledPostEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(editor.getHostActivity());
        builder.setIcon(R.drawable.img_clipart_trash);
        builder.setTitle(R.string.str_confirm_deletion);
        builder.setMessage("Delete Selected Poster?");
        builder.setPositiveButton(R.string.str_yes, new ImageDeleteConfirmListener(this));
        // Because the dialog is cancelable, back or an outside tap closes it and leaves the image
        // in place.
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.str_no, new ImageDialogDismissListener());
        builder.create().show();
    }
}
