package exam;

import android.view.View;

import org.json.JSONObject;

/**
 * Start button of an exam, or of one of its publish windows, whose tries are unlimited: applies
 * the window's own settings over the exam's and starts answering.
 */
public final class CopyRunnable implements View.OnClickListener {
    public final ExamTakerFragment fragment;
    public final JSONObject settings;

    public CopyRunnable(ExamTakerFragment fragment, JSONObject settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public final void onClick(View button) {
        fragment.applySettings(settings);
        fragment.startExam();
    }
}
