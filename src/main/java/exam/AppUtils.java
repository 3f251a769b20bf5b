package exam;

import android.view.View;

import app.sida.ui.ItemDatabase;

import org.json.JSONObject;

/**
 * Start button of an exam, or of one of its publish windows, whose tries are limited. Starting
 * uses up a try: an "inprogress" result of the exam is kept locally, and its code is what
 * submitExam sends with the results. An attempt left unfinished keeps its record for the next
 * start.
 */
public final class AppUtils implements View.OnClickListener {
    public final ExamTakerFragment fragment;
    public final JSONObject settings;

    public AppUtils(ExamTakerFragment fragment, JSONObject settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public final void onClick(View button) {
        String ecode = ExamTakerFragment.examCode;
        JSONObject inprogress = fragment.queryResults(ecode, fragment.getExamHost().database.contentLike("inprogress"));
        if (inprogress.length() == 0) {
            JSONObject row = ItemDatabase.createItem(ItemDatabase.newCode("res"), ecode, "Exam_Results", "{\"inprogress\":1}");
            fragment.getExamHost().saveObject(null, row);
        }
        fragment.applySettings(settings);
        fragment.startExam();
    }
}
