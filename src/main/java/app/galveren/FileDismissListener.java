/*
 * Negative button of the exam editor's file delete prompt; it only dismisses the dialog and keeps
 * the file row.
 */
package app.galveren;

import android.content.DialogInterface;

public final class FileDismissListener implements DialogInterface.OnClickListener {
    public FileDismissListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
