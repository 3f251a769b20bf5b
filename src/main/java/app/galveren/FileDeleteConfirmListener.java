package app.galveren;

import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

/**
 * Yes button of the file delete prompt. It removes the row held in view and hides the holder once
 * no files remain.
 */
public final class FileDeleteConfirmListener extends UiHelper.ClickListenerBase {
    public final FileDeleteClickListener outer;

    public FileDeleteConfirmListener(FileDeleteClickListener outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        outer.outer.fileHolder.removeView(view);
        int childCount = outer.outer.fileHolder.getChildCount();
        int viaGone = childCount >= 1 ? View.VISIBLE : View.GONE;

        outer.outer.fileHolder.setVisibility(viaGone);
    }
}
