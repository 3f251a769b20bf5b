/*
 * Dialog click handler with an empty body, for buttons such as Cancel that need only the dialog's
 * own dismissal.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {}
}//class
