/*
 * Shows a yes/no confirmation when a badge row is tapped. The yes handler is handed the tapped row
 * so it can remove it from the exam editor's badge holder, and the no handler only closes the
 * dialog.
 */
package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import ir.apgol.sidaassistant.R;

public final class BadgeDeleteClickListener implements View.OnClickListener {
    public final BadgeSubmitListener outer;

    public BadgeDeleteClickListener(BadgeSubmitListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(outer.fragment.getContext());

        confirmation.setIcon(R.drawable.img_clipart_trash);
        confirmation.setTitle(R.string.str_confirm_deletion);
        confirmation.setMessage("Delete This Badge?");

        BadgeDeleteConfirmListener yesListener = new BadgeDeleteConfirmListener(this);
        // The tapped row is stored on the yes listener because the dialog callback receives only
        // the dialog, not the row to remove.
        yesListener.view = v;

        confirmation.setPositiveButton(R.string.str_yes, yesListener);
        confirmation.setCancelable(true);

        DialogInterface.OnClickListener noListener = new BadgeDismissListener();
        confirmation.setNegativeButton(R.string.str_no, noListener);

        final AlertDialog dialog = confirmation.create();
        dialog.show();
    }
}
