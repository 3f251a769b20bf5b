/*
 * Dismisses the poster-delete prompt when its No button is tapped, leaving the poster as it is.
 */
package app.lms;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
