/*
 * Saves an exam title from a dialog field as a preference, then runs the given callback.
 */
package app.lms;

import android.content.DialogInterface;
import android.widget.EditText;

import app.paths.BaseApplication;
import ir.apgol.sidaassistant.R;

public final class SaveTitleClickListener implements DialogInterface.OnClickListener {
    public final Runnable onSave;
    public final EditText titleField;

    public SaveTitleClickListener(EditText titleField, Runnable onSave) {
        this.titleField = titleField;
        this.onSave = onSave;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = this.titleField.getText().toString();
        String title = text;
        // Titles of five characters or fewer are rejected with a toast, and nothing is saved or
        // run. Example: "Quiz1" fails and "Quiz 1" passes.
        if (title.length() <= 5) {
            BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
            return;
        }
        BaseApplication.savePreferenceString("LMS_EXAM_SAVE_TITLE", title);
        this.onSave.run();
    }
}
