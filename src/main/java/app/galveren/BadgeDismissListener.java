/*
 * Negative button of the badge delete prompt; it only dismisses the dialog and leaves the row in
 * place.
 */
package app.galveren;

import android.content.DialogInterface;

public final class BadgeDismissListener implements DialogInterface.OnClickListener {
    public BadgeDismissListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
