/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package app.matches;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
