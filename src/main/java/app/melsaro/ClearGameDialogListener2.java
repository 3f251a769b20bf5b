package app.melsaro;

import android.content.DialogInterface;

public final class ClearGameDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Same as ClearGameDialogListener: dismiss, then clear the pending game.
        HostActivity.pendingGame = null;
    }
}
