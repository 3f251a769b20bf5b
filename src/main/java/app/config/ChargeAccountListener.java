/*
 * Click handler that shows a long toast asking the user to charge their account, then dismisses
 * the given dialog.
 */
package app.config;

import android.app.AlertDialog;
import android.view.View;

import app.paths.BaseApplication;

public final class ChargeAccountListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public ChargeAccountListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BaseApplication.showLongToast("Please Charge Your Account");
        dialog.dismiss();
    }
}
