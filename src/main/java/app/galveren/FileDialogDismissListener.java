package app.galveren;

import android.content.DialogInterface;

/**
 * Handles the cancel option on the file delete dialog.
 */
public final class FileDialogDismissListener implements DialogInterface.OnClickListener {
    public FileDialogDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
