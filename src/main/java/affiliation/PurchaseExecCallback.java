/*
 * Handles the server's reply to a purchase request. A non-null "execute" value counts as success:
 * a sync is requested, the cart saved under the purchaser's name is cleared, and then either a
 * success dialog finishes the activity or the tracking code is shown. Otherwise the purchase
 * button is re-enabled and the message is shown.
 */
package affiliation;

import raldalia.SyncService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.json.JsonUtils;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class PurchaseExecCallback extends ContextCallback {

	public final PurchaseFragment purchaser;

	public PurchaseExecCallback(PurchaseFragment p, FragmentActivity context) {
		super(context);
		purchaser = p;
	}

	@Override
	public final void onText(String response) {
		final JSONObject result = ApiClientBase.parseJsonObject(response);
		final String executeStatus = JsonUtils.getString("execute", result);
		if (executeStatus != null) {
			SyncService.requestSync(new SyncCallback(purchaser.getActivity()));
			String name = purchaser.cartName;
			if (name != null) {
				// Saving an empty string empties the named cart after a successful purchase.
				RaldaLiaApp.socialModel.saveCart(name, "");
			}
			// The flag is cleared before the dialog opens; OK finishes the activity.
			if (purchaser.initialized) {
				purchaser.initialized = false;
				final int orgPrice = UiHelper.NONE;
				final AlertDialog.Builder builder = new AlertDialog.Builder(purchaser.getActivity());
				builder.setIcon(R.drawable.icon_check);
				builder.setTitle(R.string.str_purchase_report);
				builder.setMessage(R.string.str_purchase_exec_successful);
				builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaser.getActivity().finish();
                    }
                });
				builder.create().show();
			} else {
				// The "execute" value is shown as the tracking code.
				purchaser.trackingCodeInput.setText(executeStatus);
				purchaser.executedPurchaseView.setVisibility(View.VISIBLE);
			}
		} else {
			final String message = JsonUtils.getString("message", result);
			final String xMessage = message == null ? "System Error : Purchase Failed" : message;
			purchaser.purchaseButton.setEnabled(true);
			BaseApplication.showLongToast(xMessage);
		}
		// Cleared on success and on failure alike, so another purchase attempt is possible.
		purchaser.purchasing = false;
	}

	@Override
	public final void onBytes(byte[] response) {}
}
