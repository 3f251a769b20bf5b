package affiliation;

import app.messenger.NumberPicker;
import app.paths.DeviceUtils;

// Puts the purchase button back shortly after the counter steps back
public final class DelayedPurchaseCallback implements NumberPicker.ValueChangedListener {
	public final CommercePostView owner;

	public DelayedPurchaseCallback(CommercePostView owner) {
		this.owner = owner;
	}

	@Override
	public void onValueChanged(NumberPicker picker) {

		// Swaps the views through the main handler 200 ms later, not inside the picker's own
		// callback.
		DeviceUtils.mainHandler.postDelayed(
				new PurchaseButtonInflater(this)
				, 200);

	}
}
