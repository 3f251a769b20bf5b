/*
 * Click handler for the OK button of the dialog in CartViewerFragment; RegisterRedirect reaches
 * that fragment through this listener's field.
 */
package affiliation;

import android.content.DialogInterface;

import app.paths.DeviceUtils;

public final class RegisterRedirectListener implements DialogInterface.OnClickListener {

	public final CartViewerFragment fragment;

	public RegisterRedirectListener(CartViewerFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Dismisses first, then runs the redirect 100 ms later on DeviceUtils.mainHandler.
		DeviceUtils.mainHandler.postDelayed(new RegisterRedirect(this), 100L);
	}
}
