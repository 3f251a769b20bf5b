/*
 * Dialog button handler that dismisses the dialog and, 250 ms later on the main handler, passes
 * the file at the stored path to FileShareUtil.shareFile.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.paths.DeviceUtils;
import app.sida.ui.FileShareUtil;

import java.io.File;

public final class DeleteFileListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String filePath;

    public DeleteFileListener(Context mContext, String path) {
        context = mContext;
        filePath = path;
    }//ctr

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The share runs after this click has returned, and the context is held until the delayed
        // task fires.
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String filePath1 = filePath;
                Context context1 = context;
                File file1 = new File(filePath1);
                FileShareUtil.shareFile(context1, file1);
            }
        }, 250);
    }

}//class
