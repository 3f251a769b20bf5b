/*
 * Dialog button handler that does nothing, for buttons whose only effect is the dialog's default
 * dismissal on click.
 */
package telvorix.activities;

import android.content.DialogInterface;

public final class SidaPointsNoOpClickListener implements DialogInterface.OnClickListener {
    public SidaPointsNoOpClickListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
