/*
 * Handles the server's checkout summary for a PurchaseFragment. The text response is parsed as
 * JSON and one of three branches runs. A reply with "actual" fills in the amounts, lists the paid
 * items, may hide the address section and sets up the purchase and charge buttons. A reply with
 * "Purchased" shows a dialog that goes back. Any other reply shows its message, or a default one,
 * as a toast.
 */
package affiliation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import app.json.JsonUtils;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class PurchaseCheckCallback extends ContextCallback {

	/**
	 * Fragment whose views and initialized flag this callback writes to.
	 */
	public final PurchaseFragment purchaser;

	public PurchaseCheckCallback(PurchaseFragment p, FragmentActivity c) {
		super(c);
		purchaser = p;
	}

	@Override
	public final void onText(String response) {
		final JSONObject fact = ApiClientBase.parseJsonObject(response);
		if (fact != null && fact.has("actual")) {
			final JSONObject cart = JsonUtils.getObject("cart", fact);
			final String charge = JsonUtils.getString("charge", fact);
			// With no cart object the toast is shown and every view is left as it was.
			if (cart == null) {
				BaseApplication.showLongToast("Cart is Empty !");
				return;
			}
			final int virtual = JsonUtils.getInt("virtual", fact);
			// True when the virtual count equals the number of cart entries, e.g. 3 virtual out of
			// 3 entries; this later hides the address section.
			purchaser.initialized = virtual == cart.length();
			final boolean locked = JsonUtils.getBoolean("onsite", fact);
			final int orgPrice = UiHelper.NONE;
			final String offStr = JsonUtils.getString("discount", fact);
			final String couponOffStr = JsonUtils.getString("coupon", fact);
			final String totalAmountStr = JsonUtils.getString("actual", fact);
			final String extSign = " " + BaseApplication.getStringOrEmpty(R.string.sign_toman);
			// The credit comes from the profile model's "gold" value; a missing value is shown as
			// "0", and so is a missing charge.
			final String profileCredit = JsonUtils.getString("gold", RaldaLiaApp.profileModel.intel);
			final String payableStr = JsonUtils.getString("price", fact);

			purchaser.offAmountText.setText(offStr);
			purchaser.couponOffText.setText(couponOffStr);
			// Each amount view shows the number formatted with the currency sign and keeps the raw
			// string in its tag.
			purchaser.payableAmountText.setText(StringUtils.formatNumber(payableStr) + extSign);
			purchaser.payableAmountText.setTag(payableStr);
			purchaser.totalAmountText.setText(StringUtils.formatNumber(totalAmountStr) + extSign);
			purchaser.totalAmountText.setTag(totalAmountStr);
			purchaser.creditAmountText.setText(StringUtils.formatNumber(profileCredit == null ? "0" : profileCredit) + extSign);
			purchaser.creditAmountText.setTag(profileCredit == null ? "0" : profileCredit);
			purchaser.chargeAmountText.setText(StringUtils.formatNumber(charge == null ? "0" : charge) + extSign);
			purchaser.chargeAmountText.setTag(charge == null ? "0" : charge);

			purchaser.cartItemsHolder.removeAllViews();

			final String[] cartPosts = JsonUtils.keys(cart);
			// A cart with no keys shows the empty view and disables purchase.
			if (cartPosts == null) {
				final View emptyView = UiHelper.createErrorView(purchaser.getActivity(), R.string.str_shopping_cart_empty);
				purchaser.cartItemsHolder.addView(emptyView);
				purchaser.purchaseButton.setEnabled(false);
			} else {
				final String sPayable = BaseApplication.getStringOrEmpty(R.string.str_payable_amount);
				final String sToman = BaseApplication.getStringOrEmpty(R.string.sign_toman);
				for (String code : cartPosts) {
					final JSONObject item = JsonUtils.getObject(code, cart);
					final int purchaseCount = JsonUtils.getInt("purchase_count", item);
					final int payPrice = JsonUtils.getInt("pay_price", item);
					// Only entries with a real pay_price (not -1) and a positive purchase_count
					// are listed; the line total is count times price, e.g. 3 × 25000 gives 75000,
					// formatted and followed by the currency sign.
					if (item != null && payPrice != -1 && purchaseCount > 0) {
						final CommercePostView post = new CommercePostView(purchaser.getActivity());
						// Item views here are read-only, bound with every option flag off and then
						// given an extra line with the payable amount.
						post.readOnly = true;
						post.bind(item, false, false, false, false, false);
						final LinearLayout holder = (LinearLayout) post.findViewById(R.id.LinExtraProductIntel);
						final String priceItem = sPayable + " : " + StringUtils.formatNumber("" + (purchaseCount * payPrice)) + " " + sToman;
						holder.addView(UiHelper.createTextView(purchaser.getActivity(), priceItem));
						purchaser.cartItemsHolder.addView(post);
					}
				}

				// Also empty when each entry was filtered out above.
				if (purchaser.cartItemsHolder.getChildCount() == 0) {
					final View emptyView = UiHelper.createErrorView(purchaser.getActivity(), R.string.str_shopping_cart_empty);
					purchaser.cartItemsHolder.addView(emptyView);
					purchaser.purchaseButton.setEnabled(false);
				}
			}

			// With every item virtual, no address is needed, so the address list is replaced with
			// a notice and the select button is hidden and disabled.
			if (purchaser.initialized) {
				purchaser.addressHolder.removeAllViews();
				final View emptyView = UiHelper.createNoPostErrorView(purchaser.getActivity(),
						BaseApplication.getStringOrEmpty(R.string.str_no_address_required),
						BaseApplication.getStringOrEmpty(R.string.str_all_items_are_virtual));
				purchaser.addressHolder.addView(emptyView);
				purchaser.selectAddressButton.setVisibility(View.INVISIBLE);
				purchaser.selectAddressButton.setEnabled(false);
			}

			// When there is a charge, the charge button opens showFacture with it. The purchase
			// button is hidden when any item is virtual, is shown tagged "onsite" with the on-site
			// label when "onsite" is true, and is hidden in any other case. With no charge, only
			// the purchase button is shown.
			if (charge != null) {
				if (virtual >= 1) {
					purchaser.purchaseButton.setVisibility(View.GONE);
					purchaser.purchaseButton.setEnabled(false);
					purchaser.chargeButton.setVisibility(View.VISIBLE);
					purchaser.chargeButton.setEnabled(true);
					purchaser.chargeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaser.showFacture(charge);
                        }
                    });
				} else if (locked) {
					purchaser.purchaseButton.setTag("onsite");
					purchaser.purchaseButton.setVisibility(View.VISIBLE);
					purchaser.purchaseButton.setEnabled(true);
					purchaser.purchaseButton.setText(R.string.str_purchase_complete_onsite);
					purchaser.purchaseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaser.purchase();
                        }
                    });
					purchaser.chargeButton.setVisibility(View.VISIBLE);
					purchaser.chargeButton.setEnabled(true);
					purchaser.chargeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaser.showFacture(charge);
                        }
                    });
				} else {
					purchaser.purchaseButton.setVisibility(View.GONE);
					purchaser.purchaseButton.setEnabled(false);
					purchaser.chargeButton.setVisibility(View.VISIBLE);
					purchaser.chargeButton.setEnabled(true);
					purchaser.chargeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaser.showFacture(charge);
                        }
                    });
				}
			} else {
				purchaser.purchaseButton.setVisibility(View.VISIBLE);
				purchaser.purchaseButton.setEnabled(true);
				purchaser.purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaser.purchase();
                    }
                });
				purchaser.chargeButton.setVisibility(View.GONE);
				purchaser.chargeButton.setEnabled(false);
			}
		} else if (fact != null && fact.has("Purchased")) {
			final int orgPrice = UiHelper.NONE;
			// The dialog cannot be cancelled, so OK, which calls onBackPressed, is the only way
			// out.
			final AlertDialog.Builder builder = new AlertDialog.Builder(purchaser.getActivity());
			builder.setIcon(android.R.drawable.ic_menu_help);
			builder.setTitle("Item Accessible");
			builder.setMessage("Item(s) is Already Purchased");
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    purchaser.getActivity().onBackPressed();
                }
            });
			builder.create().show();
		} else {
			// Falls back to "Facture Check Failed" when the reply is null, has no "message" key,
			// or its message is null.
			final String message = (fact != null && fact.has("message")) ? JsonUtils.getString("message", fact) : "Facture Check Failed";
			BaseApplication.showLongToast(message == null ? "Facture Check Failed" : message);
		}
	}

	/**
	 * Byte responses are ignored.
	 */
	@Override
	public final void onBytes(byte[] response) {}
}
