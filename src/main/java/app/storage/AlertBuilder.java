package app.storage;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Opens a new AlertDialog.Builder in the static dialog field, which the caller then fills and
 * shows. The field holds the builder of the latest instance.
 */
public class AlertBuilder {
    public static AlertDialog.Builder dialog;

    public AlertBuilder(Context context) {
        dialog = new AlertDialog.Builder(context);
    }

    public final void setIcon(int iconId) {
        dialog.setIcon(iconId);
    }

    public final void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }
}
