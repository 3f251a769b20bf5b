/*
 * Runs on the main handler 200 ms after the counter reaches its target value. It replaces the
 * owner's purchaseHolder contents with a purchase button and attaches a PurchaseClickListener.
 */
package affiliation;

import android.view.View;

import ir.apgol.sidaassistant.R;

public final class PurchaseButtonInflater implements Runnable {
	public final DelayedPurchaseCallback callback;

	public PurchaseButtonInflater(DelayedPurchaseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.owner.purchaseHolder.removeAllViews();

		View placedView = View.inflate(callback.owner.purchaseHolder.getContext(),
				R.layout.fallon_com_commerce_view_purchase_button, null);
		callback.owner.purchaseHolder.addView(placedView);


		callback.owner.purchaseHolder.setOnClickListener(new PurchaseClickListener(this));

	}
}
