/*
 * Tests a tutor's exam list in the LMS router screen against the test server. Each test logs in
 * through LmsScreenTest, and some also store an exam under the user's "exams" record on the
 * server. chooseAction opens the screen, taps the exams list entry, taps the exam row with the
 * given title, and picks an item from its actions dialog. take uses item 1, which starts a
 * LinkRouter; once the router finishes, the test builds the ExamTaker it started. The last test
 * instead creates the exam through ActivityOnlineExamCreator and then takes it in the same way.
 */
package app.telvorix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static app.lms.LmsScreenTest.findText;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.config.RaldaLiaApp;
import app.lms.LmsScreenTest;
import app.paths.BaseApplication;
import bravitra.routers.BraviTraLMSRouter;
import ir.apgol.sidaassistant.R;
import raldalia.activities.ExamTaker;
import raldalia.activities.LinkRouter;
import server.Request;
import telvorix.activities.ActivityOnlineExamCreator;
import testing.AppTest;

public class ExamsFragmentTest extends AppTest {

    @Test
    public void theTutorSeesHisOnlineExamsAndTheDetailsOfOne() {
        String user = LmsScreenTest.logIn();
        // The exam is stored as the server keeps it, with string fields; qcount "12" is the value
        // the details dialog must show.
        server.store().user(user, "exams").put("E1", Request.object("code", "E1", "title", "Midterm",
                "qcount", "12", "timer", "30", "try", "2", "poster", "midterm.jpg"));
        // Action 0 of the row's dialog opens the details dialog read below.
        chooseAction("Midterm", 0);
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("12", ((android.widget.TextView) details.findViewById(R.id.TxtQCount)).getText().toString());
        // No toast means the list and the details loaded without an error message.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Opens the exam list, taps the exam of this title and picks an action; gives the screen. */
    BraviTraLMSRouter chooseAction(String title, int action) {
        // The LMS screen comes from LmsScreenTest.openScreen, and its activity is taken from that
        // result.
        BraviTraLMSRouter router = LmsScreenTest.openScreen().get();
        View screen = router.getWindow().getDecorView();
        // The entry's label comes from the string resources, so the test finds it in any locale
        // the resources give.
        String exams = BaseApplication.getStringOrEmpty(R.string.str_exams_list);
        waitFor(() -> findText(screen, exams) != null);
        findText(screen, exams).performClick();
        // Each poll advances the main looper by 100 ms, so delayed posts from the list load also
        // run until the exam's title appears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return findText(screen, title) != null;
        });

        ((View) findText(screen, title).getParent()).performClick();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks the list item at position action. The tests here use 0 for the details dialog and
        // 1 for the take link.
        actions.getListView().performItemClick(null, action, action);
        return router;
    }

    @Test
    public void takingAListedExamRunsItsQuestionsAndSendsTheTry() {
        String user = LmsScreenTest.logIn();
        // The questions field is a JSON string with one Correct-Wrong question, stored the same
        // way the server keeps it.
        server.store().user(user, "exams").put("E2", Request.object("code", "E2", "title", "Quiz", "try", "2",
                "questions", "{\"q1\":{\"Type\":\"Correct-Wrong\",\"text\":\"Sky is green\",\"Answer\":\"0\"}}"));
        ExamTaker taker = take("Quiz");
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        // The question's options are built in the background, so the test waits for radio2 to
        // exist before clicking it.
        waitFor(() -> taker.findViewById(R.id.radio2) != null);
        taker.findViewById(R.id.radio2).performClick();
        taker.findViewById(R.id.btnNextQuestioning).performClick();
        // Results are grouped by exam code, and each try adds one entry, so the check waits for a
        // non-empty map under "E2".
        waitFor(() -> server.store().global("exam_results").get("E2") instanceof Map
                && !((Map<?, ?>) server.store().global("exam_results").get("E2")).isEmpty());
        Map<?, ?> result = (Map<?, ?>) ((Map<?, ?>) server.store().global("exam_results").get("E2")).values().iterator().next();
        // The one answered question is expected to give a try worth 10 points.
        assertEquals(10, result.get("points"));
    }

    /** Takes the listed exam of this title through its take link; gives the exam taker. */
    ExamTaker take(String title) {
        BraviTraLMSRouter screen = chooseAction(title, 1);
        // The take action starts a LinkRouter. It forwards to the exam and finishes, and only
        // after it finishes is its next started intent the ExamTaker's.
        LinkRouter link = Robolectric.buildActivity(LinkRouter.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(link::isFinishing);
        return Robolectric.buildActivity(ExamTaker.class, shadowOf(link).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anOnlineExamMadeWithoutDatesIsStartedByTheGeneralStart() {
        String user = LmsScreenTest.logIn();
        String question = "{\"Type\":\"Correct-Wrong\",\"text\":\"Sky is green\",\"Answer\":\"0\"}";
        Intent intent = new Intent(RaldaLiaApp.getApp(), ActivityOnlineExamCreator.class);
        // Four copies of the same Correct-Wrong question are joined into one JSON object under
        // keys q1 to q4, in the form the creator reads from its extras.
        intent.putExtra("questions", "{\"q1\":" + question + ",\"q2\":" + question + ",\"q3\":" + question + ",\"q4\":" + question + "}");
        ActivityOnlineExamCreator creator = Robolectric.buildActivity(ActivityOnlineExamCreator.class, intent).setup().get();
        ((EditText) creator.findViewById(R.id.EtxtSendExamTitle)).setText("Colours quiz");
        creator.findViewById(R.id.BtnCreateOnlineExam).performClick();
        // Creation is done once the server holds any exam for the user.
        waitFor(() -> !server.store().user(user, "exams").isEmpty());

        ExamTaker taker = take("Colours quiz");
        // An exam made with no dates must still show its start button right away.
        assertEquals(View.VISIBLE, taker.findViewById(R.id.BtnExecMyExam).getVisibility());
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        waitFor(() -> taker.findViewById(R.id.radio2) != null);
    }
}
