/*
 * Dialog handler that resets the exam creator's question count to 10 and shows its start menu
 * again, leaving other exam state untouched.
 */
package app.lms;

import android.content.DialogInterface;

public final class ResetAndRefreshListener implements DialogInterface.OnClickListener {
    public final ExamCreatorFragment owner;

    public ResetAndRefreshListener(ExamCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface unusedDialog, int unusedButton) {
        ExamCreatorFragment fragment = this.owner;
        fragment.questionCount = 10;
        fragment.showStartMenu();
    }
}
