/*
 * Dialog button listener whose click body is empty, used for Cancel buttons.
 */
package app.melsaro;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
