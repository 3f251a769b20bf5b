/*
 * Runs on the Yes button of the poster-delete prompt. It hides the owning listener's poster view
 * and clears that view's tag.
 */
package app.lms;

import android.content.DialogInterface;
import android.view.View;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final PosterDeleteClickListener owner;

    public DeleteConfirmListener(PosterDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PosterDeleteClickListener listener = this.owner;
        listener.poster.posterView.setVisibility(View.GONE);
        // Clearing the tag drops the picked image path that PosterPickCallback stores there.
        listener.poster.posterView.setTag(null);
    }
}
