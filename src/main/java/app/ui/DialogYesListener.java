/*
 * Dialog button handler that starts image picking from the photo editor, using the launcher-based
 * picker on Android 11 (API 30) and later and the request-code picker on older versions.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Build;

import app.paths.DeviceUtils;
import app.paths.ResultActivity;

public final class DialogYesListener implements DialogInterface.OnClickListener
{
    public final PhotoEditor ctx;
    public DialogYesListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        boolean android11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        // The editor is reached through its ResultActivity type, which holds pickLauncher.
        ResultActivity act = ctx;

        if (android11) DeviceUtils.pickImageWithCallback(act, act.pickLauncher);
        else DeviceUtils.pickImage(act, 90901109);
    }
}
