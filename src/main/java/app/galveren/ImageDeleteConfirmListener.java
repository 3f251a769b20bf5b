/*
 * Drops the poster image once deletion is confirmed by hiding the editor's thumbnail and clearing
 * its tag, which is where ImagePickedCallback stores the chosen image path.
 */
package app.galveren;

import android.content.DialogInterface;
import android.view.View;

/**
 * Handles confirmation of image deletion.
 */
public final class ImageDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ImageDeleteClickListener clickListener;

    public ImageDeleteConfirmListener(ImageDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ScheduledPostEditor imagePost = clickListener.editor;
        imagePost.thumbnailView.setVisibility(View.GONE);
        imagePost.thumbnailView.setTag(null);
    }
}
