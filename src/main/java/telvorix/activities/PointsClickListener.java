/*
 * Handles a choice from a list of charge amounts, where the clicked index picks a value from
 * amounts. An entry of -1 opens a second dialog with a numeric field, whose charge button goes
 * through ChargeClickListener. Any other amount is turned into a charge URL and opened after 250
 * ms.
 */
package telvorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.ProfileHelper;
import app.sida.ui.UiHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

public final class PointsClickListener implements DialogInterface.OnClickListener {
	public final long[] amounts;
	public final Activity activity;

	public PointsClickListener(long[] amounts, Activity activity) {
		this.amounts = amounts;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes amounts directly, so the array needs an entry for every list position.
		final long pointAmount = this.amounts[which];
		if(pointAmount == -1) {
			// entered by user !
			AlertDialog.Builder amountDialog = new AlertDialog.Builder(activity);
			amountDialog.setIcon(R.drawable.icon_creditcard);
			amountDialog.setTitle(R.string.str_desired_amount);
			EditText amountInput = UiHelper.createStyledEditText(activity);
			// The number input type limits the keyboard to digits, and ChargeRequestRunnable later
			// passes the typed text on unchanged as the charge reference.
			amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			amountInput.setHint(R.string.str_amount_toman);
			amountInput.setTextColor(BaseApplication.getAppColor(R.color.red_bright));
			amountInput.requestFocus();
			amountDialog.setView(amountInput);

			amountDialog.setPositiveButton(R.string.str_charge_now, new ChargeClickListener(this, amountInput));
			amountDialog.setNegativeButton(R.string.str_cancel, null);
			amountDialog.create().show();
			return;
		}

		DeviceUtils.mainHandler.postDelayed( new Runnable() {
			@Override
			public void run() {
				final String refId;
				// The amount becomes its decimal string; for example, 50000 gives "50000".
				refId = "" + pointAmount;
				final String chargeUrl = ProfileHelper.buildChargeUrl(refId);
				StringUtils.openLink(activity, chargeUrl);
			}
		}, 250L);
	}
}
