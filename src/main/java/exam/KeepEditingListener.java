package exam;

import android.content.DialogInterface;

/**
 * Keeps the question form of the exam file editor open: only closes the dialog.
 */
public final class KeepEditingListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
