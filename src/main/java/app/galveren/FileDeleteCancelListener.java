/*
 * Closes the file-deletion confirmation dialog on its negative button, without touching the file
 * list.
 */
package app.galveren;

import android.content.DialogInterface;

public final class FileDeleteCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
