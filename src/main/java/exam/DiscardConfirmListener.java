package exam;

import android.content.DialogInterface;

/**
 * Drops the question being written in the exam file editor and closes its form.
 */
public final class DiscardConfirmListener implements DialogInterface.OnClickListener {
    public final ExamFileCreatorFragment fragment;

    public DiscardConfirmListener(ExamFileCreatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.closeQuestionForm();
        dialog.dismiss();
    }
}
