/*
 * Dialog button handler that runs the photo editor's back-press handling, whatever button index is
 * passed.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogBackListener implements DialogInterface.OnClickListener
{
    public final PhotoEditor ctx;
    public DialogBackListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ctx.onBackPressed();
    }
}
