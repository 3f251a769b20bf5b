/*
 * Removes the view stored on the ClickListenerBase from its LinearLayout parent when the dialog
 * button is clicked, then hides that parent with GONE once no child remains, otherwise keeps it
 * VISIBLE.
 */
package app.galveren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import app.sida.ui.UiHelper;

/**
 * Removes the selected file view from the attachment list.
 */
public final class ConfirmFileRemoveListener extends UiHelper.ClickListenerBase {
    public ConfirmFileRemoveListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LinearLayout parent = (LinearLayout) view.getParent();
        parent.removeView(view);
        int visibility = parent.getChildCount() >= 1 ? View.VISIBLE : View.GONE;
        parent.setVisibility(visibility);
    }
}
