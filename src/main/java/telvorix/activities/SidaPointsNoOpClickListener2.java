package telvorix.activities;

import android.content.DialogInterface;

/**
 * Same as the other no-op handler; the press only dismisses the dialog.
 */
public final class SidaPointsNoOpClickListener2 implements DialogInterface.OnClickListener {
    public SidaPointsNoOpClickListener2() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
