/*
 * Dialog handler that clears the exam creator's state and leaves the screen through the back
 * action.
 */
package app.lms;

import android.content.DialogInterface;

public final class ResetExamFormListener implements DialogInterface.OnClickListener {
    public final ExamCreatorFragment owner;

    public ResetExamFormListener(ExamCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface unusedDialog, int unusedButton) {
        ExamCreatorFragment fragment = this.owner;
        fragment.questionCount = 10;
        // mode, paperHtml and examQuestions are static. Clearing them affects every exam creator
        // instance, not only this one.
        ExamCreatorFragment.mode = 0;
        ExamCreatorFragment.paperHtml = null;
        fragment.lastPaperReady = false;
        fragment.fileName = null;
        ExamCreatorFragment.examQuestions = null;
        fragment.getHostActivity().onBackPressed();
    }
}
