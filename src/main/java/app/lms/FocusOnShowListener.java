package app.lms;

import android.content.DialogInterface;
import android.widget.EditText;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final EditText field;

    public FocusOnShowListener(EditText field) {
        this.field = field;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Focus is requested only once the dialog is on screen. 2 is View.FOCUS_FORWARD.
        this.field.requestFocus(2);
    }
}
