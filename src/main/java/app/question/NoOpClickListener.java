/*
 * Dialog button listener that ignores every click, adding no action of its own.
 */
package app.question;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
