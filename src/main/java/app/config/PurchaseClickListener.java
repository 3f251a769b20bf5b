/*
 * Starts an online purchase from a dialog. With a network connection it disables the dialog's
 * three buttons and requests a login token with the progress bar attached; TokenResponseCallback
 * handles the reply.
 */
package app.config;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.ProfileHelper;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

public final class PurchaseClickListener implements View.OnClickListener {
    public final String productCode;
    public final Button button1;
    public final Button button2;
    public final AlertDialog dialog;
    public final Button button3;
    public final ProgressBar progressBar;
    public final PostListFragment owner;

    public PurchaseClickListener(final PostListFragment owner, final Button button1, final Button button2,
                          final Button button3, final ProgressBar progressBar,
                          final AlertDialog dialog, final String productCode) {
        this.owner = owner;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.productCode = productCode;
    }

    @Override
    public final void onClick(View view) {
        // Without a network, only a toast is shown and the buttons stay enabled.
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }
        // Disabling all three buttons stops repeat taps while the request runs;
        // TokenResponseCallback enables them again when the request fails.
        button1.setEnabled(false);
        button2.setEnabled(false);
        button3.setEnabled(false);
        // The callback holds this listener so it can reach the buttons, dialog, product code and
        // owner.
        final ContextCallback callback = new TokenResponseCallback(this, owner.requireActivity());
        final RequestTask task = ApiClientBase.createTaskWithCallback(callback);
        task.setProgressBar(progressBar);
        task.execute(new String[]{ProfileHelper.loginUrl("token")});
    }
}
