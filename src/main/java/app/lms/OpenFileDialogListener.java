/*
 * Dialog button handler that closes the dialog and then opens the stored file path, using the
 * activity as context.
 */
package app.lms;

import android.content.Context;
import android.content.DialogInterface;

import app.paths.DeviceUtils;
import androidx.fragment.app.FragmentActivity;

public final class OpenFileDialogListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String path;

    public OpenFileDialogListener(FragmentActivity activity, String path) {
        this.path = path;
        this.context = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, and the open is posted 250 ms later on the main handler.
        // The file viewer therefore starts after the dialog has gone.
        dialog.dismiss();
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                OpenFileDialogListener listener = OpenFileDialogListener.this;
                String filePath = listener.path;
                DeviceUtils.openFile(listener.context, filePath, null);
            }
        }, 250L);
    }
}
