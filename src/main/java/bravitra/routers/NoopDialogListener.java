/*
 * Dialog button listener whose click handler is empty, so pressing does nothing further.
 */
package bravitra.routers;

import android.content.DialogInterface;

public final class NoopDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
