/*
 * Tests ExamTaker with exam settings and questions placed directly into ExamTakerFragment's static
 * fields, as an exam post would pass them. open fills those fields, points FragmentViewerRouter's
 * cached router and page at the app's searchModel and fileModel, and builds the activity. Each
 * test presses start, answers through the radio buttons or edit texts, and moves on with next or
 * back; timed tests advance the main looper's clock. Results are read from the result dialog, the
 * local Exam_Results record, the server's exam_results store, or the fragment's static state. The
 * @Before and @After methods run AsyncTasks inline during a test and restore the default executor
 * afterwards.
 */
package exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.config.RaldaLiaApp;
import app.question.QuestionFragments;
import app.ui.FragmentViewerRouter;
import ir.apgol.sidaassistant.R;
import raldalia.activities.ExamTaker;
import server.Request;
import testing.AppTest;

/**
 * The exam taker as an exam post opens it: ExamTakerFragment gets the post's settings and the exam
 * file's questions, and runs on the session and api of the screen the post is in (here the LMS).
 */
public class ExamTakerTest extends AppTest {
    /**
     * Each constant is one question of one type, as JSON, with its own code. These tests treat
     * radio2 as the right choice for CHOICE and CORRECT_WRONG, and radio1 as wrong.
     */
    static final String CHOICE = "{\"code\":\"q1\",\"Type\":\"MultipleChoise\",\"text\":\"2+2\",\"Answer\":2,"
            + "\"C1\":{\"text\":\"3\"},\"C2\":{\"text\":\"4\"}}";
    static final String CORRECT_WRONG = "{\"code\":\"q2\",\"Type\":\"Correct-Wrong\",\"text\":\"The sky is green\",\"Answer\":\"0\"}";
    static final String CONNECTING = "{\"code\":\"q4\",\"Type\":\"Connecting\",\"text\":\"Match\",\"C1\":{\"text\":\"Cat\"},"
            + "\"J1\":{\"text\":\"Meow\"},\"C2\":{\"text\":\"Dog\"},\"J2\":{\"text\":\"Woof\"}}";
    static final String LONG = "{\"code\":\"q5\",\"Type\":\"Long-Answer\",\"text\":\"Why?\",\"LongAnswer\":\"Because\"}";
    static final String FILLING = "{\"code\":\"q3\",\"Type\":\"Filling\",\"text\":\"Capital of France\",\"SA1\":[\"Paris\"]}";

    /**
     * The controller is kept so a test can drive the activity through pause, stop and destroy.
     */
    ActivityController<ExamTaker> controller;
    ExamTaker activity;

    /** The question views are built in AsyncTasks: run them in order on the main thread. */
    @Before
    public void buildViewsInOrder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void buildViewsInTheBackgroundAgain() {
        // Restores Robolectric's default AsyncTask handling so the inline executor does not carry
        // over into later tests.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Creates a server user and puts a new session of that user in the client's cookie, so server
     * calls run as that user.
     */
    String logIn() {
        String user = server.store().newUser("9120000000");
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + server.store().newSession(user, new HashMap<>());
        return user;
    }

    /**
     * The fragment's static exam data and questions must be set before the activity is built. Each
     * call replaces them, so no test sees another's questions.
     */
    void open(String exam, String... questions) throws Exception {
        ExamTakerFragment.examData = new JSONObject(exam);
        ExamTakerFragment.questions = new JSONObject[questions.length];
        for (int i = 0; i < questions.length; i++) {
            ExamTakerFragment.questions[i] = new JSONObject(questions[i]);
        }
        // The cached router and page are the models the taker runs on; searchModel is the model
        // later queried for the Exam_Results record.
        FragmentViewerRouter.cachedRouter = RaldaLiaApp.searchModel;
        FragmentViewerRouter.cachedPage = RaldaLiaApp.fileModel;
        controller = Robolectric.buildActivity(ExamTaker.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the question, whose text and options are built in the background. */
    void waitForQuestion() {
        // A question counts as shown once its holder has children and, where a second answer
        // holder exists, that one has children too.
        waitFor(() -> built(R.id.ViewQuestionHolder) && (activity.findViewById(R.id.RelQuestionAnswerHolder2) == null
                || built(R.id.RelQuestionAnswerHolder2)));
    }

    boolean built(int holder) {
        View view = activity.findViewById(holder);
        return view != null && ((ViewGroup) view).getChildCount() > 0;
    }

    void choose(int radio) {
        waitForQuestion();
        click(radio);
    }

    String result(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void unlimitedTriesAreScoredAndKeptOnTheDevice() throws Exception {
        // With no try limit, the result is scored on the device: one right answer of two gives
        // "2", "1", "1" and 10 points.
        open("{\"code\":\"e1\",\"title\":\"Math\",\"qcount\":2}", CHOICE, CORRECT_WRONG);
        assertEquals("Math", ((TextView) activity.findViewById(R.id.TxtExamTitle)).getText().toString());

        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        choose(R.id.radio1);
        click(R.id.btnNextQuestioning);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2", result(dialog, R.id.TxtActionIntelCount));
        assertEquals("1", result(dialog, R.id.TxtActionIntelCorrect));
        assertEquals("1", result(dialog, R.id.TxtActionIntelWrong));
        assertEquals("10", result(dialog, R.id.TxtActionIntelPoints));
        JSONObject saved = RaldaLiaApp.searchModel.queryRecord("e1", "Exam_Results", null);
        // local_save 1 marks a result kept on the device, not sent to the server.
        assertEquals(1, saved.getInt("local_save"));
        assertEquals(10, saved.getInt("points"));
    }

    @Test
    public void limitedTriesAreSavedOnTheServerUntilTheyAreUsedUp() throws Exception {
        String user = logIn();
        // The exam post as the LMS part of the server keeps it.
        server.store().global("items").put("lms", Request.object("lessons",
                Request.object("e2", Request.object("code", "e2", "ptype", "exam", "try", "1"))));
        open("{\"code\":\"e2\",\"title\":\"Math\",\"try\":1}", CHOICE, CORRECT_WRONG);

        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        // The result dialog opens only after the server has answered.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        Map<?, ?> results = (Map<?, ?>) server.store().global("exam_results").get("e2");
        assertEquals(1, results.size());
        Map<?, ?> result = (Map<?, ?>) results.values().iterator().next();
        assertEquals(user, result.get("writer"));
        // Both answers are right, so the try scores 20 points, 10 for each.
        assertEquals(20, result.get("points"));
        // The attempt's record now holds the server's result instead of "inprogress".
        JSONObject local = RaldaLiaApp.searchModel.queryRecord("e2", "Exam_Results", null);
        assertEquals(result.get("code"), local.getString("code"));
        assertFalse(local.toString().contains("inprogress"));

        // A second attempt is refused by the server, as the exam has one try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        // The second try is refused, and the server's message is shown as a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("No tries"));
        // The results map is the same object the server keeps, so still one entry means the
        // refused try added nothing.
        assertEquals(1, results.size());
    }

    @Test
    public void theExamEndsWhenItsTimeIsUp() throws Exception {
        // The timer of 1 has run out after 61 seconds of looper time. The chosen answer was never
        // submitted with next, so no answer counts as right.
        open("{\"code\":\"e3\",\"timer\":1}", CHOICE, CORRECT_WRONG);
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("0", result(dialog, R.id.TxtActionIntelCorrect));
    }

    @Test
    public void eachQuestionHasItsOwnTime() throws Exception {
        // With a qtimer of 10, each question gets its own countdown. The 3 seconds spent on the
        // first question must not shorten the second question's time.
        open("{\"code\":\"e4\",\"qtimer\":10}", CHOICE, CORRECT_WRONG);
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.btnNextQuestioning);

        // Only the second question's countdown drains the bar.
        waitForQuestion();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds into the second question, the bar shows 10 - 5 = 5.
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.PrgActionTimer)).getProgress());

        // Its time runs out unanswered: the exam ends with it counted wrong.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1", result(dialog, R.id.TxtActionIntelCorrect));
        assertEquals("1", result(dialog, R.id.TxtActionIntelWrong));
    }

    @Test
    public void answersShowAgainWhenGoingBack() throws Exception {
        // navigate 1 enables the previous button; the answers given must be shown again when going
        // back.
        open("{\"code\":\"e5\",\"navigate\":1}", CHOICE, FILLING, CORRECT_WRONG);
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        waitForQuestion();
        ((EditText) activity.findViewById(R.id.editText1)).setText("Paris");
        click(R.id.btnNextQuestioning);
        waitForQuestion();

        click(R.id.btnPreviousQuestioning);
        waitForQuestion();
        assertEquals("Paris", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
        click(R.id.btnPreviousQuestioning);

        // The options are shown again, with the answer given before chosen.
        waitForQuestion();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.RelQuestionOption2).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio2)).isChecked());
    }

    @Test
    public void linkedItemsAreGradedAndShownAgain() throws Exception {
        open("{\"code\":\"e6\",\"navigate\":1}", CONNECTING, LONG);
        click(R.id.BtnExecMyExam);
        waitFor(() -> built(R.id.lin_connection_item_holder2) && built(R.id.lin_connection_answer_holder2));
        for (String item : new String[]{"C1", "J1", "C2", "J2"}) {
            // Clicking the tags in the order C1, J1, C2, J2 links each item to the answer clicked
            // right after it.
            activity.findViewById(R.id.linMainHolder).findViewWithTag(item).performClick();
        }
        click(R.id.btnNextQuestioning);
        waitForQuestion();
        click(R.id.btnPreviousQuestioning);
        waitFor(() -> built(R.id.lin_connection_item_holder2) && built(R.id.lin_connection_answer_holder2));

        QuestionFragments.ConnectingTakeFragment shown = (QuestionFragments.ConnectingTakeFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ExamTaker-Question-Showing-Route");
        assertEquals("J1", shown.connections.get("C1"));
        assertEquals("J2", shown.connections.get("C2"));
        // Answers are kept by question code, and the Connecting answer has been graded, so it has
        // a "correct" entry.
        assertTrue(ExamTakerFragment.answers.getJSONObject("q4").has("correct"));
    }

    @Test
    public void aWrongThirdBlankMakesTheFillingAnswerWrong() throws Exception {
        // The question has three blanks with one accepted answer each; one wrong blank out of
        // three gives "0" right.
        open("{\"code\":\"e8\"}", "{\"code\":\"q6\",\"Type\":\"Filling\",\"text\":\"Fill\","
                + "\"SA1\":[\"a\"],\"SA2\":[\"b\"],\"SA3\":[\"c\"]}");
        click(R.id.BtnExecMyExam);
        waitForQuestion();
        ((EditText) activity.findViewById(R.id.editText1)).setText("a");
        ((EditText) activity.findViewById(R.id.editText2)).setText("b");
        ((EditText) activity.findViewById(R.id.editText3)).setText("x");
        click(R.id.btnNextQuestioning);

        assertEquals("0", result(ShadowAlertDialog.getLatestAlertDialog(), R.id.TxtActionIntelCorrect));
    }

    @Test
    public void aLongAnswerIsMarkedAgainstTheModelAnswer() throws Exception {
        // qanswer 1 shows the model answer after next; an answer that matches it gets the green
        // border.
        open("{\"code\":\"e7\",\"qanswer\":1}", LONG);
        click(R.id.BtnExecMyExam);
        waitForQuestion();
        EditText answer = activity.findViewById(R.id.EdTxtAnswer);
        answer.setText("Because");
        click(R.id.btnNextQuestioning);

        assertEquals(R.drawable.shape_square_border_green_background_transparent,
                shadowOf(answer.getBackground()).getCreatedFromResId());
    }

    @Test
    public void questionsWithoutATypeArePassedOver() throws Exception {
        String untyped = "{\"code\":\"q0\"}";
        // Untyped questions are skipped both at the start and between typed ones, so one next goes
        // from q1 straight to q2.
        open("{\"code\":\"e8\"}", untyped, CHOICE, untyped, CORRECT_WRONG);
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        assertEquals("q2", ExamTakerFragment.currentCode);
    }

    @Test
    public void hiddenResultsWithNothingWrongCloseTheExam() throws Exception {
        // With show_results 0 and no wrong answer, the exam closes without a result dialog.
        open("{\"code\":\"e10\",\"show_results\":0}", CHOICE);
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileAnAnswerIsShownLeavesNothingToRunLater() throws Exception {
        // qanswer 1 keeps the answer on screen for a while after next. Destroying the activity
        // then and idling 1 second must run nothing left over from that delay.
        open("{\"code\":\"e9\",\"qanswer\":1}", CHOICE, CORRECT_WRONG);
        click(R.id.BtnExecMyExam);
        choose(R.id.radio2);
        click(R.id.btnNextQuestioning);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
