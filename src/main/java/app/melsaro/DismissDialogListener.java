/*
 * Dialog button handler that only dismisses its dialog; StatsCallback uses it for its Close
 * button.
 */
package app.melsaro;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
