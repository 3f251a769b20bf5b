package telbeno.ui.home;

import android.content.DialogInterface;

/**
 * Cancel button listener for the profile list; the click only dismisses the dialog.
 */
public final class NoOpDialogClickListener implements  DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do; the dialog closes itself
    }
}
