/*
 * Tapping the poster image asks for confirmation in a cancelable alert with a trash icon. Yes
 * hides the poster through DeleteConfirmListener, and No only dismisses the alert through
 * DeleteCancelListener.
 */
package app.lms;

import android.app.AlertDialog;
import android.view.View;

import ir.apgol.sidaassistant.R;

public final class PosterDeleteClickListener implements View.OnClickListener {
    public final PosterFragment poster;

    public PosterDeleteClickListener(PosterFragment poster) {
        this.poster = poster;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(poster.getHostActivity());
        // The message is a fixed English string, while the title and buttons come from string
        // resources.
        String message = "Delete Selected Poster?";
        builder.setMessage(message);
        int icon = R.drawable.img_clipart_trash;
        builder.setIcon(icon);
        int titleResId = R.string.str_confirm_deletion;
        builder.setTitle(titleResId);
        int positiveButtonResId = R.string.str_yes;
        DeleteConfirmListener listener = new DeleteConfirmListener(this);
        builder.setPositiveButton(positiveButtonResId, listener);
        // Because the alert is cancelable, back closes it and the poster stays.
        builder.setCancelable(true);
        int negativeButtonResId = R.string.str_no;
        DeleteCancelListener listener2 = new DeleteCancelListener();
        builder.setNegativeButton(negativeButtonResId, listener2);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
