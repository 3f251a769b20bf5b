package app.galveren;

import android.content.DialogInterface;

/**
 * Handles the cancel option on the image delete dialog.
 */
public final class ImageDialogDismissListener implements DialogInterface.OnClickListener {
    public ImageDialogDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
