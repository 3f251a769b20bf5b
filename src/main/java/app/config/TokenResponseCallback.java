/*
 * Handles the purchase token reply. On success it closes the purchase dialog and opens the payment
 * URL built from the product code and token; otherwise it re-enables the buttons and shows a
 * toast.
 */
package app.config;

import android.content.Context;
import android.widget.Toast;

import app.storage.ContextCallback;
import app.storage.LinkUtils;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class TokenResponseCallback extends ContextCallback {
    public final PurchaseClickListener outer;

    public TokenResponseCallback(final PurchaseClickListener outer, final FragmentActivity context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public final void onBytes(final byte[] data) {
    }

    @Override
    public final void onText(final String body) {
        final PurchaseClickListener listener = outer;
        // The default failure text, replaced by any message field in the reply.
        String message = BaseApplication.getStringOrEmpty(R.string.str_online_purchase_request_failed);
        try {
            final JSONObject json = new JSONObject(body);
            if (json.has("message")) {
                message = json.getString("message");
            }
            // Success needs exec to be true and a Token field; for example,
            // {"exec":false,"message":"No credit"} falls through and shows No credit.
            if (json.has("exec") && json.getBoolean("exec") && json.has("Token")) {
                listener.dialog.dismiss();
                final String url = listener.owner.getProgressController().getApi().buildTokenUrl(listener.productCode) + "/Token_Id:" + json.getString("Token");
                final Context context = listener.owner.requireActivity();
                LinkUtils.openLink(context, url);
                return;
            }
        }
        catch (Exception e) { }
        // Parse errors end up here too, keeping any message read before the error.
        listener.button1.setEnabled(true);
        listener.button2.setEnabled(true);
        listener.button3.setEnabled(true);
        BaseApplication.showToast(Toast.LENGTH_LONG, listener.owner.requireActivity(), message);
    }
}
