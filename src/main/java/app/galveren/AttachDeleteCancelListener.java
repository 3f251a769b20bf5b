/*
 * Dismisses the attachment-deletion confirmation dialog when its "No" button is pressed, leaving
 * the attachment row in place.
 */
package app.galveren;

import android.content.DialogInterface;

public final class AttachDeleteCancelListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
