/*
 * Tests the exam file editor in ExamFileCreator. The editor reads and keeps its exam in static
 * fields of ExamFileCreatorFragment (setExamData, examJson, currentFilePath), so each test sets
 * the exam data before building the activity, and resetEditor clears it afterwards. The test picks
 * a question type from a dialog, fills that type's form, saves the question into the list, and
 * saves the whole exam. It then reads the written file back as JSON, reopens the question and
 * leaves with back, checking that the saved exam still holds one question.
 */
package exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.storage.StorageHelper;
import ir.apgol.sidaassistant.R;
import raldalia.activities.ExamFileCreator;
import testing.AppTest;

/**
 * The exam file editor: questions are written in the form of their type, listed, and saved as an
 * exam file.
 */
public class ExamFileCreatorTest extends AppTest {
    /**
     * Built by the test and used by click.
     */
    ExamFileCreator activity;

    /** The editor's exam is kept for the process: the next screen starts without it. */
    @After
    public void resetEditor() {
        ExamFileCreatorFragment.setExamData(null);
    }

    /**
     * Clicks the view with this id and idles the main looper so the click's posted work has run.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void questionsAreWrittenAndSavedAsAnExamFile() throws Exception {
        // The editor starts in create mode from this exam data, which must be set before the
        // activity is built.
        ExamFileCreatorFragment.setExamData(new JSONObject("{\"action\":\"create\"}"));
        activity = Robolectric.buildActivity(ExamFileCreator.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.BtnExamFileAddQuestion);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Position 4 of the type list opens the Long-Answer form, as the saved Type below
        // confirms.
        types.getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.EdtxtSendQText)).setText("Why?");
        ((EditText) activity.findViewById(R.id.EdtxtSendQAnswer)).setText("Because");
        click(R.id.BtnExamFileQuestionSave);

        // Saving a question hides the form and adds one row whose text ends with the question
        // text.
        assertEquals(View.GONE, activity.findViewById(R.id.LinExamFileQuestionSender).getVisibility());
        ViewGroup list = activity.findViewById(R.id.LinExamFileQuestions);
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith("Why?"));

        click(R.id.BtnExamFileSave);
        // The save records the written file's path in this static field; the file is then read
        // back from it.
        String path = ExamFileCreatorFragment.currentFilePath;
        assertTrue(path.endsWith(".fallon_eqc"));
        JSONObject saved = new JSONObject(StorageHelper.readTextFile(path));
        // The saved object is keyed by question, so its first key's value is the one question
        // written.
        JSONObject question = saved.getJSONObject(saved.keys().next());
        assertEquals("Long-Answer", question.getString("Type"));
        assertEquals("Because", question.getString("LongAnswer"));

        // An open question asks before it is dropped.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back while the question form is open asks for confirmation first; the positive
        // button closes the form, and examJson still has its one question.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.LinExamFileQuestionSender).getVisibility());
        assertEquals(1, ExamFileCreatorFragment.examJson.length());
    }
}
