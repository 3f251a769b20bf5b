/*
 * Checks that an exam post in a course shows its exam's summary and that tapping it starts the
 * exam taker. Each test first makes the exam file available, either written to local storage or
 * put on the fake server. showExamPost then builds a router activity over the shared search and
 * file models, saves the post JSON into the search model, and adds its post view to the screen.
 * After the click, the test reads the next started activity and the static questions and examData
 * of ExamTakerFragment.
 */
package exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.config.RaldaLiaApp;
import app.lms.LmsPostView;
import app.storage.StorageHelper;
import app.ui.FragmentViewerRouter;
import ir.apgol.sidaassistant.R;
import raldalia.activities.ExamTaker;
import testing.AppTest;

/**
 * An exam post whose exam file is on the device shows the exam's summary; tapping it opens the
 * exam taker with the file's questions and the post's settings.
 */
public class OpenExamTest extends AppTest {
    /**
     * The activity built by showExamPost; the tests read the activities it starts through its
     * shadow.
     */
    FragmentViewerRouter screen;

    /** Shows another user's exam post in a course, whose exam file is this one; gives its exam item. */
    ViewGroup showExamPost(String file) throws Exception {
        // Set before the activity is built, so its setup sees the search and file models.
        FragmentViewerRouter.cachedRouter = RaldaLiaApp.searchModel;
        FragmentViewerRouter.cachedPage = RaldaLiaApp.fileModel;
        screen = Robolectric.buildActivity(FragmentViewerRouter.class).setup().get();
        // The post's file map has a single key, the given file name, so the view looks up exactly
        // that file; try 3 is what the first test expects in the try-count field.
        JSONObject post = new JSONObject("{\"code\":\"p1\",\"discussion\":\"c1\",\"category\":\"lesson\",\"ptype\":\"exam\","
                + "\"ptype_exam\":\"t\",\"writer\":\"100\",\"title\":\"Math\",\"qcount\":2,\"try\":3,"
                + "\"file\":{\"" + file + "\":{\"type\":\"fallon_eqc\",\"size\":10}}}");
        RaldaLiaApp.searchModel.saveObject(null, post);

        LmsPostView view = new LmsPostView(screen, RaldaLiaApp.searchModel.getItem("p1"));
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(view);
        // Runs the work posted to the main looper, so the post view is bound before its holder is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The exam item is the first child of the post's custom holder.
        return (ViewGroup) ((ViewGroup) view.findViewById(R.id.Lin_PostCustomedViewHolder)).getChildAt(0);
    }

    @Test
    public void anExamPostOpensTheExamTaker() throws Exception {
        // Written at the path storage resolves for the name, so the post finds the file locally;
        // its two keys give questions.length 2.
        StorageHelper.writeTextFile(RaldaLiaApp.storage.resolvePath("math.fallon_eqc", null),
                "{\"q1\":" + ExamTakerTest.CHOICE + ",\"q2\":" + ExamTakerTest.CORRECT_WRONG + "}");
        ViewGroup examItem = showExamPost("math.fallon_eqc");
        assertEquals("Math", ((TextView) examItem.findViewById(R.id.TxtExamTitle)).getText().toString());
        assertEquals("3", ((TextView) examItem.findViewById(R.id.TxtExamTryCount)).getText().toString());
        assertTrue(examItem.findViewById(R.id.TxtExamTitle).isShown());
        examItem.performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExamTaker.class.getName(), started.getComponent().getClassName());
        // The questions come from the file and the title from the post, so both sources reach the
        // fragment.
        assertEquals(2, ExamTakerFragment.questions.length);
        assertEquals("Math", ExamTakerFragment.examData.getString("title"));
    }

    @Test
    public void aPupilWithoutTheExamFileGetsItFromTheServer() throws Exception {
        // Only the server holds this file, so the tap has to fetch it before the exam taker
        // starts; hence the wait below.
        server.store().putFile("L1_quiz.fallon_eqc", ("{\"q1\":" + ExamTakerTest.CHOICE + "}").getBytes());
        showExamPost("L1_quiz.fallon_eqc").performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ExamTaker.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The served file has one key, so one question.
        assertEquals(1, ExamTakerFragment.questions.length);
    }
}
