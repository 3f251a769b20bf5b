package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import ir.apgol.sidaassistant.R;

/**
 * Tapping a file row asks for confirmation before the row is removed from fileHolder.
 */
public final class FileDeleteClickListener implements View.OnClickListener {
    public final SendExamFragment outer;

    public FileDeleteClickListener(SendExamFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(outer.getContext());

        confirmation.setIcon(R.drawable.img_clipart_trash);
        confirmation.setTitle(R.string.str_confirm_deletion);
        confirmation.setMessage("Delete This File?");

        FileDeleteConfirmListener yesListener = new FileDeleteConfirmListener(this);
        // The Yes listener removes whatever row is in this field, so it must be the tapped view.
        yesListener.view = v;

        confirmation.setPositiveButton(R.string.str_yes, yesListener);
        // Back or an outside tap dismisses the prompt without deleting anything.
        confirmation.setCancelable(true);

        DialogInterface.OnClickListener noListener = new FileDismissListener();
        confirmation.setNegativeButton(R.string.str_no, noListener);

        final AlertDialog dialog = confirmation.create();
        dialog.show();
    }
}
