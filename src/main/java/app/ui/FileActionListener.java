/*
 * Dialog button handler that dismisses the dialog and, 250 ms later on the main handler, opens the
 * stored path through DeviceUtils.openFile with a null third argument.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.paths.DeviceUtils;

public final class FileActionListener implements DialogInterface.OnClickListener {
    public final String path;
    public final Context context;

    public FileActionListener(Context appContext, String filePath) {
        path = filePath;
        context = appContext;
    }//ctr

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Path and context are read only when the delayed task runs on the main handler's thread.
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String filePath = path;
                Context activity = context;
                DeviceUtils.openFile(activity, filePath, null);
            }//run()
        }, 250);
    }

}//class
