package app.storage;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertBuilder whose builder is also in the static builder field.
 */
public final class MessageDialogBuilder extends AlertBuilder {
    public static AlertDialog.Builder builder;

    public MessageDialogBuilder(Context context) {
        super(context);
        builder = dialog;
    }
}
