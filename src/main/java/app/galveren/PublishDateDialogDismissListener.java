package app.galveren;

import android.content.DialogInterface;

/**
 * Handles the cancel option on the publish date delete dialog.
 */
public final class PublishDateDialogDismissListener implements DialogInterface.OnClickListener {
    public PublishDateDialogDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
