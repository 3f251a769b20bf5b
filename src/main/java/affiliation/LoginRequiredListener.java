/*
 * Handles OK in the login-required dialog: it dismisses the dialog, then after 100 ms on the main
 * handler runs RegisterRedirectRunnable, which opens registration and finishes the activity.
 */
package affiliation;

import android.content.DialogInterface;

import app.paths.DeviceUtils;

public final class LoginRequiredListener implements DialogInterface.OnClickListener {
    public final PurchaseFragment purchaseFragment;

    public LoginRequiredListener(PurchaseFragment fragment) {
        super();
        purchaseFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        DeviceUtils.mainHandler.postDelayed(new RegisterRedirectRunnable(this), 100);
    }
}
