/*
 * Positive-button handler of the custom amount dialog built in PointsClickListener. It keeps that
 * listener and the amount field, then posts a ChargeRequestRunnable on the main handler with a 250
 * ms delay.
 */
package telvorix.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import app.paths.DeviceUtils;

public final class ChargeClickListener implements DialogInterface.OnClickListener {
	public final PointsClickListener owner;
	public final EditText amountInput;

	public ChargeClickListener(PointsClickListener pointsClickListener, EditText amountInput) {
		this.owner = pointsClickListener;
		this.amountInput = amountInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DeviceUtils.mainHandler.postDelayed(new ChargeRequestRunnable(this), 250L);
	}
}
