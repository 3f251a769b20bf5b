package app.galveren;

import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

/**
 * Yes button of the file delete prompt. It removes the row held in view and hides the holder once
 * no files remain, which makes createPayload skip files.
 */
public final class FileDeleteConfirmListener extends UiHelper.ClickListenerBase {
    public final FileDeleteClickListener outer;
    public final FileDeleteClickListener clickListener;

    public FileDeleteConfirmListener(FileDeleteClickListener outer) {
        super();
        this.outer = outer;
        this.clickListener = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (outer.outer == null) {
            clickListener.fragment.fileHolder.removeView(view);

            int lastIndex = clickListener.fragment.fileHolder.getChildCount();
            boolean hasChildren = lastIndex >= 1;
            clickListener.fragment.fileHolder.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
            return;
        }
        outer.outer.fileHolder.removeView(view);
        int childCount = outer.outer.fileHolder.getChildCount();
        int viaGone = childCount >= 1 ? View.VISIBLE : View.GONE;

        outer.outer.fileHolder.setVisibility(viaGone);
    }
}
