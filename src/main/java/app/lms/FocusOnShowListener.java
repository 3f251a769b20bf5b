package app.lms;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final EditText field;

    public FocusOnShowListener(EditText field) {
        this.field = field;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Focus is requested only once the dialog is on screen.
        this.field.requestFocus(View.FOCUS_FORWARD);
    }
}
