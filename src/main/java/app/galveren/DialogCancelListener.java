package app.galveren;

import android.content.DialogInterface;

/**
 * Cancel listener used when the date and time selection dialog is cancelled.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public DialogCancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
