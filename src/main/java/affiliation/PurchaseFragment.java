/*
 * Drives the cart checkout screen. After inflation it wires the buttons and fields; applyCoupon
 * posts the coupon to the cart's facture endpoint, and purchase posts address, on-site flag and
 * coupon to the execute endpoint, with callbacks handling replies. onCreate shows a non-cancelable
 * login-required dialog when AppStorage.logFilePath() is null. onResume shows an address picked in
 * Addresses through its static selectedAddressId, then reloads the facture after a short delay,
 * first refreshing the account if showFacture set pendingRefresh. The purchasing flag keeps a
 * second purchase from starting while it is set.
 */
package affiliation;

import raldalia.activities.Addresses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.json.JsonUtils;
import app.profile.ProfileHelper;
import app.sida.ui.AppStorage;
import app.sida.ui.RequestTask;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class PurchaseFragment extends BaseFragment {
    public LinearLayout cartItemsHolder,
            addressHolder;
    public Button selectAddressButton;
    public EditText couponInput;
    public TextView totalAmountText,
            offAmountText,
            couponOffText,
            payableAmountText,
            creditAmountText,
            chargeAmountText;
    public Button purchaseButton,
            chargeButton;
    public ImageButton checkCouponButton;
    public RelativeLayout executedPurchaseView;
    public EditText trackingCodeInput;
    /**
     * Cart name placed in both endpoint paths; applyCoupon fills in "Default" when it is still
     * null, giving "user/cart/facture/CartName:Default".
     */
    public String cartName;
    public boolean initialized = false,
            pendingRefresh = false,
            purchasing = false;

    @Override
    public final int getLayoutId() {
        return R.layout.fallon_com_commerce_fragment_purchaser;
    }

    @Override
    public void onLayoutInflated() {
        cartItemsHolder = (LinearLayout) findViewByIdCompat(R.id.LinCartItemsHolder);
        addressHolder = (LinearLayout) findViewByIdCompat(R.id.LinAddressHolder);

        selectAddressButton = (Button) findViewByIdCompat(R.id.BtnSelectAddress);
        // Opens Addresses in select mode; the picked id comes back through the static
        // Addresses.selectedAddressId, which onResume reads and clears.
        selectAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Addresses.class);
                intent.putExtra("SELECT_MODE", true);
                getActivity().startActivity(intent);
            }
        });

        totalAmountText = (TextView) findViewByIdCompat(R.id.TxtTotalAmount);
        offAmountText = (TextView) findViewByIdCompat(R.id.TxtOffAmount);
        couponOffText = (TextView) findViewByIdCompat(R.id.TxtCouponOffAmount);
        payableAmountText = (TextView) findViewByIdCompat(R.id.TxtPayableAmount);
        creditAmountText = (TextView) findViewByIdCompat(R.id.TxtCreditAmount);
        chargeAmountText = (TextView) findViewByIdCompat(R.id.TxtChargeAmount);

        couponInput = (EditText) findViewByIdCompat(R.id.ETxtCoupon);
        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // The check button is enabled only for coupons of five or more characters: "AB12"
                // leaves it disabled, "AB123" enables it.
                int length = couponInput.getText().length();
                checkCouponButton.setEnabled((length >= 5));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        purchaseButton = (Button) findViewByIdCompat(R.id.BtnPurchaser);
        // Starts disabled; purchase also disables it before sending, so a tap cannot start a
        // second request through the button.
        purchaseButton.setEnabled(false);
        chargeButton = (Button) findViewByIdCompat(R.id.BtnCharger);

        checkCouponButton = (ImageButton) findViewByIdCompat(R.id.ImgBtnCheckCoupon);
        // Stays disabled until the text watcher above sees at least five characters.
        checkCouponButton.setEnabled(false);
        checkCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCoupon();
            }
        });

        executedPurchaseView = (RelativeLayout) findViewByIdCompat(R.id.RelPurchaseExecutedView);
        trackingCodeInput = (EditText) findViewByIdCompat(R.id.EdText_FactureTrackingCode);

        final Button copyTrackingCodeRef = (Button) findViewByIdCompat(R.id.BtnCopyFactureTrackingCode);
        copyTrackingCodeRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String factureTrackingCode = trackingCodeInput.getText().toString();
                // An empty tracking code shows a toast instead of putting an empty string on the
                // clipboard.
                if (factureTrackingCode.length() == 0) {
                    BaseApplication.showLongToast("No Tracking Code !");
                } else {
                    DeviceUtils.copyToClipboard("Purchase Tracking Code", factureTrackingCode);
                    BaseApplication.showResourceToast(R.string.str_tracking_code_copyed);
                }
            }
        });
    }

    /**
     * pendingRefresh makes repeat calls a no-op until the screen resumes. onResume() clears it,
     * refreshes the account and reloads the facture.
     */
    public final void showFacture(String factureCode) {
        if (pendingRefresh) return;
        pendingRefresh = true;
        // The facture is shown outside this fragment by opening the charge URL built from its
        // code.
        String factureViewUrl = ProfileHelper.buildChargeUrl(factureCode);
        StringUtils.openUrl(getActivity(), factureViewUrl);
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // With a null log file path the dialog cannot be cancelled, so the user must pick OK,
        // which goes to registration through LoginRequiredListener, or Back, which finishes the
        // activity.
        if (AppStorage.logFilePath() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setIcon(R.drawable.icon_flag);
            builder.setTitle(R.string.str_notice);
            builder.setMessage(R.string.str_login_required);
            builder.setPositiveButton(R.string.str_ok, new LoginRequiredListener(PurchaseFragment.this))
                    .setNeutralButton(R.string.str_back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
                        }
                    }).setCancelable(false).create().show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        View view = getView();
        // Skip all work unless the root view exists and is visible.
        if (!isAdded() || isHidden() || view == null || view.getVisibility() != View.VISIBLE)
            return;

        // show the address picked in the Addresses screen
        if (Addresses.selectedAddressId != null) {
            // Looks up the selected id in the decrypted, parsed address list; if parsing yields
            // null the lookup is skipped and null is passed to buildAddressView.
            JSONObject userObj = JsonUtils.parse(RaldaLiaApp.storage.readEncrypted("ad_list.xson"));
            userObj = (userObj == null) ? null
                    : JsonUtils.getObject(Addresses.selectedAddressId, userObj);
            int layoutId = R.layout.fallon_view_address_pattern;
            LayoutInflater inflater = getLayoutInflater();
            View view2 = inflater.inflate(layoutId, null);
            view2 = Addresses.buildAddressView(view2, userObj, false, false);
            // The selection is cleared only after a view was built and shown, so a failed build is
            // tried again on the next resume.
            if (view2 != null) {
                addressHolder.removeAllViews();
                addressHolder.addView(view2);
                Addresses.selectedAddressId = null;
            }
        }

        // After showFacture, the account is refreshed and the facture reloaded 400 ms later;
        // otherwise the facture is reloaded after 500 ms, but only when a log file path exists.
        if (pendingRefresh) {
            pendingRefresh = false;
            ProfileHelper.refreshAccount(null);
            DeviceUtils.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyCoupon();
                }
            }, 400);
        } else {
            if (AppStorage.logFilePath() == null) return;
            DeviceUtils.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyCoupon();
                }
            }, 500);
        }
    }

    /**
     * Sends the typed coupon, possibly empty, as facture_coupon to the facture endpoint of the
     * current cart; the reply goes to PurchaseCheckCallback, and a non-cancelable LoadingDialog is
     * attached to the task.
     */
    public final void applyCoupon() {
        String couponCode = couponInput.getText().toString();
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.cancelable = false;

        if (this.cartName == null) {
            this.cartName = "Default";
        }

        PurchaseCheckCallback callback = new PurchaseCheckCallback(this, getActivity());
        String urlRef = ApiUrls
                .buildJsonUrl("user/cart/facture/CartName:" + cartName);
        JSONObject data = JsonUtils.put(new JSONObject(), "facture_coupon", couponCode);

        RequestTask apiCaller = ApiClientBase
                .createTaskWithCallback(callback);
        apiCaller.setFormData(data);
        apiCaller.progressDialog = loadingDialog;
        apiCaller.execute(new String[]{urlRef});
    }

    public final void purchase() {
        // purchasing blocks reentry; this method clears it only when the address check fails and
        // returns early.
        if (purchasing) return;
        purchasing = true;

        String couponCode = couponInput.getText().toString(), addressId = null;
        // The on-site flag is set only when the button's tag text equals "onsite" ignoring case: a
        // tag "OnSite" gives "1", a null tag or "Delivery" gives null.
        String onsiteTag = (purchaseButton.getTag() == null
                || !purchaseButton.getTag().toString().toLowerCase().equals("onsite")) ? null : "1";

        // An address is required only while the select button is visible; its id is read from the
        // tag of the first view in addressHolder.
        if (selectAddressButton.getVisibility() == View.VISIBLE) {
            View addressView = addressHolder.getChildAt(0);
            if (addressView == null || addressView.getTag() == null) {
                purchasing = false;
                BaseApplication.showResourceToast(R.string.str_address_required);
                return;
            }
            addressId = addressView.getTag().toString();
        }

        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.cancelable = false;
        loadingDialog.setMessage(R.string.str_purchase_executing);
        purchaseButton.setEnabled(false);

        PurchaseExecCallback callback = new PurchaseExecCallback(this, getActivity());

        String urlRef = ApiUrls.buildJsonUrl("user/cart/execute/CartName:" + cartName);

        JSONObject data = new JSONObject();
        // Form fields: facture_onsite 1 only for on-site orders, facture_address only when an
        // address was read, and facture_coupon whenever the earlier puts left data non-null.
        if (onsiteTag != null)
            data = JsonUtils.put(data, "facture_onsite", 1);
        if (addressId != null)
            data = JsonUtils.put(data, "facture_address", addressId);
        if (data != null)
            data = JsonUtils.put(data, "facture_coupon", couponCode);

        RequestTask apiCaller = ApiClientBase
                .createTaskWithCallback(callback);
        apiCaller.setFormData(data);
        apiCaller.progressDialog = loadingDialog;
        apiCaller.execute(new String[]{urlRef});
    }
}
