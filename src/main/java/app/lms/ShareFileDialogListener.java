/*
 * Dialog button handler that dismisses the dialog and then shares the stored file through
 * FileShareUtil, using the activity as context.
 */
package app.lms;

import android.content.Context;
import android.content.DialogInterface;

import app.paths.DeviceUtils;
import app.sida.ui.FileShareUtil;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

public final class ShareFileDialogListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String path;

    public ShareFileDialogListener(FragmentActivity activity, String path) {
        this.context = activity;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The share is posted 250 ms later on the main handler, so it starts after the dialog has
        // closed.
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ShareFileDialogListener listener = ShareFileDialogListener.this;
                FileShareUtil.shareFile(listener.context, new File(listener.path));
            }
        }, 250L);
    }
}
