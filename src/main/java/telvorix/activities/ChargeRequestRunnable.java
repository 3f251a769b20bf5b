/*
 * Reads the typed amount from the field held by ChargeClickListener, builds a charge URL from it
 * and opens that URL from the originating PointsClickListener's activity.
 */
package telvorix.activities;

import app.profile.ProfileHelper;

import app.storage.StringUtils;

public final class ChargeRequestRunnable implements Runnable {
	public final ChargeClickListener listener;

	public ChargeRequestRunnable(ChargeClickListener chargeClickListener) {
		listener = chargeClickListener;
	}

	@Override
	public final void run() {
		ChargeClickListener listener = this.listener;

		// The text is passed on exactly as typed, with no parsing or range check.
		final String refId = listener.amountInput.getText().toString();
		final String chargeUrl = ProfileHelper.buildChargeUrl(refId);

		StringUtils.openLink(listener.owner.activity, chargeUrl);
	}
}
