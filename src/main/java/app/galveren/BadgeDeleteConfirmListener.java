/*
 * Removes the confirmed badge row, reaching the fragment through the click listener and its submit
 * listener, then hides the badge holder once it is empty.
 */
package app.galveren;

import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

public final class BadgeDeleteConfirmListener extends UiHelper.ClickListenerBase {
    public final BadgeDeleteClickListener outer;

    public BadgeDeleteConfirmListener(BadgeDeleteClickListener outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        outer.outer.fragment.badgeHolder.removeView(view);

        int childCount = outer.outer.fragment.badgeHolder.getChildCount();
        // After the last row is removed the count is 0, so the holder becomes GONE and
        // createPayload then leaves badges out.
        int viaGone = childCount >= 1 ? View.VISIBLE : View.GONE;

        outer.outer.fragment.badgeHolder.setVisibility(viaGone);
    }
}
