/*
 * Shows the locally stored shopping cart as a list of product views and keeps the server copy of
 * the cart in step with it. onLayoutInflated wires the purchase button and shows a loading
 * placeholder. onResume registers a receiver for the cart-changed broadcast, sends one such
 * broadcast itself and fills the list with refreshCart. Each broadcast stamps lastStamp and starts
 * a CartSyncTask. The task gives up as soon as a newer stamp replaces its own, so only the latest
 * change gets synced, and refreshCart runs again when the server answers. onPause unregisters the
 * receiver.
 */
package affiliation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.json.JsonUtils;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.config.OfflineDataStore;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.ItemDatabase;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Abstract cart screen built from the offline shopping cart. Between onResume and onPause it
 * listens for cart-changed broadcasts and pushes the cart to the server.
 */
public abstract class CartViewerFragment extends BaseFragment {

	public Button purchaseButton;
	public LinearLayout productHolder;

	public BroadcastReceiver cartReceiver = null;

	public JSONObject cartJson;
	/**
	 * Time in seconds of the latest cart-changed broadcast, or -1 when none has arrived since the
	 * layout was inflated; each CartSyncTask compares its own stamp against this.
	 */
	public long lastStamp = -1;

	@Override
	public final int getLayoutId() {
		return R.layout.fallon_com_commerce_fragment_cart_viewer;
	}

	@Override
	public final void onLayoutInflated() {

		productHolder = (LinearLayout) findViewByIdCompat(R.id.LinProductHolder);
		purchaseButton = (Button) findViewByIdCompat(R.id.BtnGoPurchaser);

		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceUtils.isNetworkConnected()) {
					BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
					return;
				}
				// Requires the host activity to be a CommerceActivity; any other host fails this
				// cast.
				CommerceActivity cartContainer = (CommerceActivity) getActivity();
				BaseFragment baseFragment = cartContainer.getCurrentFragment();
				// When the current fragment is a CartFragment, the purchaser view opens inside it
				// under the tag "purchaser_view"; otherwise the activity shows the purchase
				// fragment itself and sets its static routed flag first.
				if (baseFragment instanceof CartFragment) {
					CartFragment cf = (CartFragment) baseFragment;
					cf.showFragment(cf.createTextFragment(), "purchaser_view");
				} else {
					CommerceActivity.routed = true;
					cartContainer.showFragment(cartContainer.createPurchaseFragment());
				}
				cartContainer.getActionBar().setTitle(R.string.str_checkout_cart);
			}
		});

		// The loading view stays until refreshCart replaces it.
		View viewLoading = getInflater().inflate(R.layout.fallon_view_loading, null);
		productHolder.removeAllViews();
		productHolder.addView(viewLoading);
		// Resetting to -1 makes any task still pending from an earlier layout fail its stamp
		// check.
		lastStamp = -1;
	}

	/**
	 * Rebuilds the list from the stored cart, whose keys are item codes mapped to counts. A key is
	 * shown only if the item database has a row for that code, its count is not zero or below, and
	 * its view builds without throwing. The purchase button is disabled only when the list ends up
	 * empty; the early return leaves its enabled state untouched.
	 */
	public final void refreshCart() {
		productHolder.removeAllViews();

		cartJson = RaldaLiaApp.socialModel.readShoppingCart();
		String[] cartItems = JsonUtils.keys(cartJson);
		if (cartJson == null || cartItems == null) {
			View eView = UiHelper.createErrorView(getActivity(), R.string.str_shopping_cart_empty);
			if (eView != null) {
				productHolder.addView(eView);
			}
		} else {
			for (String key : cartItems) {
				OfflineDataStore store = RaldaLiaApp.socialModel;
				JSONObject jObject;
				if (key == null) {
					jObject = null;
				} else {
					ItemDatabase itemDatabase = store.database;
					jObject = itemDatabase.findByWhere(null, ItemDatabase.codeWhere(key));
				}
				// For example, a code with count 2 is shown, while one with count 0 or -1 is
				// skipped.
				float count = JsonUtils.getFloat(key, cartJson);
				if (key != null && jObject != null && !(count <= 0)) {
					CommercePostView postView = null;
					try {
						postView = new CommercePostView(getActivity(), jObject);
					} catch (Exception e) {}
					if (postView != null) {
						productHolder.addView(postView);
					}
				}
			}

			if (productHolder.getChildCount() == 0) {
				View eView = UiHelper.createErrorView(getActivity(), R.string.str_shopping_cart_empty);
				productHolder.addView(eView);
			} else {
				return;
			}
		}
		purchaseButton.setEnabled(false);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppStorage.logFilePath() returns null, a dialog that cannot be cancelled offers OK,
		// which goes to registration through RegisterRedirectListener, or Back, which finishes the
		// activity.
		if (AppStorage.logFilePath() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon_flag);
			builder.setTitle(R.string.str_notice);
			builder.setMessage(R.string.str_login_required);
			builder.setPositiveButton(R.string.str_ok, new RegisterRedirectListener(this))
					.setNeutralButton(R.string.str_back, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface xdialog, int which) {
							getActivity().finish();
						}
					}).setCancelable(false).create().show();
		}
	}

	@Override
	public final void onResume() {
		// The null check keeps registration to once until onPause() clears the receiver.
		if (cartReceiver == null) {
			cartReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The task copies the new stamp so that a later broadcast overwriting
					// lastStamp will cancel this task's countdown.
					lastStamp = DeviceUtils.currentTimeSeconds();
					final CartSyncTask task = new CartSyncTask();
					task.stamp = lastStamp;
					// The "noDialog" extra turns off both the countdown title and the progress
					// dialog.
					task.showProgress = !intent.hasExtra("noDialog");
					if (getActivity().getActionBar() != null && getActivity().getActionBar().getTitle() != null) {
						// The current title is saved so the task can put it back after it has
						// shown the countdown in the action bar.
						task.cartName = getActivity().getActionBar().getTitle().toString();
					}
					// The first step runs at once inside onReceive; any later countdown steps are
					// posted to the main handler.
					task.run();
				}
			};
			BroadcastReceiver trx = cartReceiver;
			registerReceiverCompat(trx, new IntentFilter("ir.raldaLia.commerce.cart.changed"));
			// This self-sent broadcast starts a silent sync as soon as the screen resumes; setting
			// the package keeps delivery inside this app.
			Intent i = new Intent("ir.raldaLia.commerce.cart.changed").putExtra("noDialog", 1);
			if (i.getPackage() == null) {
				i.setPackage(getActivity().getPackageName());
			}
			getActivity().sendBroadcast(i);
			// The stored cart is shown right away, without waiting for the server's answer.
			refreshCart();
		}
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (cartReceiver != null) {
			BroadcastReceiver trx = cartReceiver;
			// Cleared so the next onResume() registers a fresh receiver.
			unregisterReceiverSafe(trx);
			cartReceiver = null;
		}
	}

	// Counts down in the action bar before syncing, unless a newer change arrived meanwhile.
	public final class CartSyncTask implements Runnable {
		public long stamp;
		public String cartName;
		public boolean showProgress = true;

		@Override
		public void run() {
			// A newer broadcast has replaced the stamp, so this task drops out and the newer task
			// does the sync.
			if (stamp != lastStamp) {
				return;
			}
			// Seconds since the change, e.g. with the change at t=100, runs at 100, 101 and 102
			// show "3s", "2s" and "1s" and repost after 1000 ms; the run at 103 gives pass 3 and
			// falls through to the sync. Without progress, the first run syncs at once.
			final long pass = DeviceUtils.currentTimeSeconds() - stamp;
			if (showProgress && pass == 0) {
				if (getActivity().getActionBar() != null) {
					getActivity().getActionBar().setTitle("3s");
				}
				DeviceUtils.mainHandler.postDelayed(this, 1000L);
				return;
			} else if (showProgress && pass == 1) {
				if (getActivity().getActionBar() != null) {
					getActivity().getActionBar().setTitle("2s");
				}
				DeviceUtils.mainHandler.postDelayed(this, 1000L);
				return;
			} else if (showProgress && pass == 2) {
				if (getActivity().getActionBar() != null) {
					getActivity().getActionBar().setTitle("1s");
				}
				DeviceUtils.mainHandler.postDelayed(this, 1000L);
				return;
			} else {
				// The dialog is built every time but dropped when progress is off, so the request
				// then runs without one.
				LoadingDialog progress = new LoadingDialog(getActivity());
				progress.setMessage("Syncing Cart Items");
				if (!showProgress) {
					progress = null;
				} else if (getActivity().getActionBar() != null) {
					// Puts back the title saved in onReceive; cartName stays null if there was no
					// title then.
					getActivity().getActionBar().setTitle(cartName);
				}
				final ContextCallback callback = new ContextCallback() {
					@Override
					public final void onText(String response) {}

					@Override
					public final void onJson(JSONObject response) {
						refreshCart();
					}

					@Override
					public final void onBytes(byte[] response) {}
				};
				final String partialPath = ApiUrls.buildJsonUrl("User/Cart/Sync/CartName:Default");
				final JSONObject cart = RaldaLiaApp.socialModel.readShoppingCart();
				// Only the "items[]" part of the stored cart is sent as form data; a null cart is
				// sent as null.
				final JSONObject items = cart == null ? cart : JsonUtils.select(cart, "items[]");
				RequestTask newTask = ApiClientBase.createTaskWithCallback(new CartCallbackAdapter(callback));
				newTask.setFormData(items);
				if (progress != null) {
					newTask.progressDialog = progress;
				}
				// When the server answers with JSON, the callback calls refreshCart to redraw the
				// list.
				newTask.execute(partialPath);
			}
		}
	}
}
