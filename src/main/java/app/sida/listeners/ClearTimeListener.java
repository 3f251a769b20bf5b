/*
 * Empties the time field when tapped, locating it through the clicked view's root view instead of
 * holding it.
 */
package app.sida.listeners;

import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

/** فیلد EdTxtSelectTime2 را پاک می‌کند. */
public final class ClearTimeListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        // If the field is not in this root view, findViewById returns null and the next line
        // throws.
        EditText editText = view.getRootView().findViewById(R.id.EdTxtSelectTime2);
        editText.setText("");
    }
}
