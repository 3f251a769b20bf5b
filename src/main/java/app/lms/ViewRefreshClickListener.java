/*
 * Click handler that asks the exam creator to reload its questions, passing true and false to
 * loadQuestions.
 */
package app.lms;

import android.view.View;

public final class ViewRefreshClickListener implements View.OnClickListener {
    public final ExamCreatorFragment owner;

    public ViewRefreshClickListener(ExamCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.loadQuestions(true, false);
    }
}
