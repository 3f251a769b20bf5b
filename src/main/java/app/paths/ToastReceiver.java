package app.paths;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ToastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Get the message (extra) from the broadcast
        Intent toastIntent = intent;
        Bundle bundle = toastIntent.getExtras();
        // The extra's key is the same as the action string. A missing or non-string extra gives
        // null and is skipped.
        String message = bundle.getString("ir.farsatech.adk.toast_action");
        // Display that message as a toast
        if (message != null)
            BaseApplication.showLongToast(message);
    }
}
