/*
 * Dialog button handler that dismisses its dialog and then clears HostActivity's static pending
 * game.
 */
package app.melsaro;

import android.content.DialogInterface;

public final class ClearGameDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HostActivity.pendingGame = null;
    }
}
