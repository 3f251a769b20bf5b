package telvorix.routers;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * Leaves all handling to the dialog itself; nothing is recorded or sent.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
