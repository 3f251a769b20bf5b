/*
 * Dialog button listener with an empty click body; choosing its button changes no state.
 */
package app.melsaro;

import android.content.DialogInterface;

public final class AbandonCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
