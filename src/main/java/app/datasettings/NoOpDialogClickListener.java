package app.datasettings;

import android.content.DialogInterface;

/**
 * Serves as the cancel button's listener, so the button shows but does nothing else.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes itself.
    }
}
