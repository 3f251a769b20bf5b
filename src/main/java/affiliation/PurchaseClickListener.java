/*
 * Turns a tapped purchase button back into a quantity counter and adds the item to the cart.
 */
package affiliation;

import android.view.View;
import android.widget.LinearLayout;

import app.config.RaldaLiaApp;
import app.messenger.NumberPicker;

public final class PurchaseClickListener implements View.OnClickListener {
	public final PurchaseButtonInflater inflater;

	public PurchaseClickListener(PurchaseButtonInflater purchaseButtonInflater) {
		this.inflater = purchaseButtonInflater;
	}

	@Override
	public void onClick(View v) {

		LinearLayout buttonHolder = (LinearLayout) v;


		// A holder that already shows a NumberPicker is left alone, so repeated taps do not reset
		// the cart count.
		if (buttonHolder.getChildCount() >= 1) {
			View childAt = buttonHolder.getChildAt(0);
			if (childAt instanceof NumberPicker) {
				return;
			}
		}

		buttonHolder.removeAllViews();

		final CommercePostView owner = inflater.callback.owner;

		// The counter starts at minCount, or at step when minCount is 0. For example, uMin 0 with
		// step 1 starts at 1.
		float calcStart = owner.minCount > 0 ? owner.minCount : owner.step;

		buttonHolder.addView(owner.createCounter(calcStart));
		RaldaLiaApp.socialModel.updateCartItem(owner.postCode, calcStart);

	}
}
