/*
 * Drives the lesson editor, LessonSendFragment, inside a FragmentViewerRouter activity against the
 * test server, then reads what the server stored in the LMS "lessons" map. openEditor logs a new
 * user in, seeds a course C1 written by that user, opens the editor on one tab and returns the
 * server's lms map, which the tests poll until a lesson appears. type and addBadge fill fields and
 * the badge dialog, and the main looper is idled after clicks so that posted UI work runs before
 * the next step. The last test takes the sent question further: it shows the question in a post
 * through QuestionTakerTest, answers it and lets its timer run out.
 */
package app.galveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import java.time.Duration;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import app.question.QuestionTakerFragment;
import app.question.QuestionTakerTest;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.RaldaLiaApp;
import app.lms.LessonSendFragment;
import app.melsaro.RealTabHost;
import app.ui.FragmentViewerRouter;
import ir.apgol.sidaassistant.R;
import server.Request;
import testing.AppTest;

/**
 * The post editor of a new lesson, on its question tab: the question written in its type's form,
 * the post's text and badges go to the server, which keeps the lesson with its question.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PostEditorTest extends AppTest {
    // The activity built by openEditor; type, addBadge and every test look their views up through
    // it, so openEditor must run first.
    FragmentViewerRouter screen;

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    // Each call adds one badge, so calling it twice gives the two badges the question test counts.
    void addBadge(String point, String title) {
        // The click opens the badge dialog; the idle lets it show before getLatestAlertDialog
        // reads it.
        screen.findViewById(R.id.BtnSendQuestionBadgePost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EdtxtPostSendBadgePoint)).setText(point);
        ((EditText) dialog.findViewById(R.id.EdtxtPostSendBadgeTitle)).setText(title);
        dialog.findViewById(R.id.BtnPostSendBadgeSubmit).performClick();
        // Lets the submitted badge be taken in before the next call opens a new dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a new lesson's editor of a course of a new tutor on this tab; gives the server's LMS. */
    Map<String, Object> openEditor(int tab) {
        // A new user on each call, so tests share no account; the cookie set on defaultModel is
        // what ties the app's requests to this user's session.
        String user = server.store().newUser("9120000003");
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + server.store().newSession(user, new HashMap<>());
        Map<String, Object> lms = new HashMap<>();
        // The course is written by the logged-in user, so the editor sends its lesson to the
        // user's own course.
        lms.put("courses", Request.object("C1", Request.object("code", "C1", "writer", user)));
        // The tests poll this same map, so a lesson the server saves must land in it.
        server.store().global("items").put("lms", lms);
        FragmentViewerRouter.cachedRouter = RaldaLiaApp.searchModel;
        FragmentViewerRouter.cachedPage = RaldaLiaApp.fileModel;
        screen = Robolectric.buildActivity(FragmentViewerRouter.class).setup().get();
        LessonSendFragment form = new LessonSendFragment();
        form.courseId = "C1";
        screen.showFragmentInFrame(form);
        // Lets the fragment transaction commit before the TabHost is looked up in the shown form.
        shadowOf(Looper.getMainLooper()).idle();

        ((TabHost) screen.findViewById(R.id.TabHostSendPost)).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 is used for the exam-file lesson and tab 2 for the question lesson.
        return lms;
    }

    @Test
    public void anExamLessonIsSentWithItsLinkedExamFile() throws Exception {
        Map<String, Object> lms = openEditor(1);
        // Instead of a real picker, the test answers through the activity's resultCallback with a
        // web file entry holding a name, type and size.
        screen.findViewById(R.id.BtnSendExamFileSelect).performClick();
        screen.resultCallback.onResult(99, new JSONObject().put("web", new JSONObject()
                .put("name", "http://files.example/math.fallon_eqc").put("type", "fallon_eqc").put("size", 10)));
        screen.findViewById(R.id.BtbSendLessonSave).performClick();

        // The save goes to the server asynchronously, so the test waits until a "lessons" map
        // exists.
        waitFor(() -> lms.get("lessons") != null);
        // Only one lesson is sent in each test, so the first value is that lesson.
        Map<?, ?> lesson = (Map<?, ?>) ((Map<?, ?>) lms.get("lessons")).values().iterator().next();
        assertEquals("exam", lesson.get("ptype"));
        assertTrue(((String) lesson.get("file_link")).contains("math.fallon_eqc"));
    }

    @Test
    public void aQuestionLessonIsSentWithItsQuestionAndBadges() throws Exception {
        Map<String, Object> lms = openEditor(2);
        type(R.id.EtxtSendQuestionText, "Quiz");
        type(R.id.EdtxtSendQText, "2+2");
        type(R.id.EdtxtSendQAnswerText1, "3");
        type(R.id.EdtxtSendQAnswerText2, "4");
        // Marks the second answer as the right one, which is why the stored Answer is "2" and C2
        // holds "4".
        screen.findViewById(R.id.radio2).performClick();
        addBadge("10", "Bronze");
        addBadge("20", "Gold");
        // a timer past the int range is refused with a message, not a crash
        type(R.id.EtxtSendQuestionSettingQTime, "99999999999");
        // The save is refused, and the toast is the only sign of it; no lesson reaches the server.
        screen.findViewById(R.id.BtbSendLessonSave).performClick();
        assertEquals("Question Creation Failed, Check Your Data", ShadowToast.getTextOfLatestToast());
        // Clearing the timer lets the second save go through without a timer.
        type(R.id.EtxtSendQuestionSettingQTime, "");
        screen.findViewById(R.id.BtbSendLessonSave).performClick();

        waitFor(() -> lms.get("lessons") != null);
        Map<?, ?> lesson = (Map<?, ?>) ((Map<?, ?>) lms.get("lessons")).values().iterator().next();
        assertEquals("question", lesson.get("ptype"));
        assertEquals("Quiz", lesson.get("text"));
        // The badges are stored as JSON text; two addBadge calls give two entries.
        assertEquals(2, new JSONObject((String) lesson.get("badges")).length());
        Map<?, ?> question = (Map<?, ?>) lesson.get("q");
        assertEquals("MultipleChoise", question.get("Type"));
        assertEquals("2", question.get("Answer"));
        assertEquals("4", ((Map<?, ?>) question.get("C2")).get("text"));
    }

    @Test
    public void aPostedTimedFillingQuestionCountsDownAndIsGraded() throws Exception {
        // AsyncTasks run at once on the calling thread for this test; reset at the end puts the
        // default executor back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Map<String, Object> lms = openEditor(2);
        ((Spinner) screen.findViewById(R.id.SpnrQuestionSendQuestionType)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.EdtxtSendQText, "Capital of France");
        type(R.id.EdtxtSendQFillingAnswer1, "Paris");
        // Adds "Paris" as an accepted answer of the filling question.
        screen.findViewById(R.id.BtnSendQFillingAddAnswer1).performClick();
        type(R.id.EtxtSendQuestionSettingQTime, "30");
        screen.findViewById(R.id.BtbSendLessonSave).performClick();
        waitFor(() -> lms.get("lessons") != null);

        // The lesson's question as the sync hands it to the app, shown in a post.
        Map<?, ?> lesson = (Map<?, ?>) ((Map<?, ?>) lms.get("lessons")).values().iterator().next();
        QuestionTakerTest posts = new QuestionTakerTest();
        View post = posts.showPost((String) lesson.get("code"), new JSONObject((Map<?, ?>) lesson.get("q")).toString());
        // The take button stays hidden until the post has loaded its question.
        waitFor(() -> post.findViewById(R.id.BtnTakeQuestion).getVisibility() == View.VISIBLE);
        post.findViewById(R.id.BtnTakeQuestion).performClick();
        waitFor(() -> post.findViewById(R.id.editText1) != null);
        ((EditText) post.findViewById(R.id.editText1)).setText("Paris");
        QuestionTakerFragment taker = null;
        // Keeps the last QuestionTakerFragment found among the screen's fragments.
        for (Fragment fragment : posts.screen.getSupportFragmentManager().getFragments())
            taker = fragment instanceof QuestionTakerFragment ? (QuestionTakerFragment) fragment : taker;
        assertTrue(taker.questionFragment.buildAnswer().has("correct"));

        // Idling 31 seconds runs the main looper one second past the 30-second timer, so the
        // countdown ends and the answer is sent without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The server keeps answers per lesson code; one entry means the typed answer was sent
        // once.
        waitFor(() -> ((Map<?, ?>) server.store().global("question_answers").get(lesson.get("code"))).size() == 1);
        ShadowPausedAsyncTask.reset();
    }
}
