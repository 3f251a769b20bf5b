/*
 * Tests question posts shown inside a post list. showPost opens FragmentViewerRouter and puts a
 * bare PostList fragment in its frame; addPost saves a question post into searchModel and adds an
 * LmsPostView built from the saved item. AsyncTasks run inline on the calling thread for the whole
 * test and go back to normal afterwards. Answers are checked on the server under question_answers,
 * keyed by post code and then by user, and on the device as a Question_Answer record in
 * searchModel.
 */
package app.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.config.BaseFragment;
import app.config.RaldaLiaApp;
import app.lms.LmsPostView;
import app.ui.FragmentViewerRouter;
import ir.apgol.sidaassistant.R;
import server.Request;
import testing.AppTest;

/**
 * A question post in a post list: the question is taken in place, its answer is sent to the
 * server and kept, and a question answered before shows its answer locked.
 */
public class QuestionTakerTest extends AppTest {
    /**
     * The JSON is left without its closing brace, so each test appends "}" or extra fields such as
     * timer or publish_dates before closing it.
     */
    static final String QUESTION = "{\"Type\":\"MultipleChoise\",\"text\":\"2+2\",\"Answer\":2,"
            + "\"C1\":{\"text\":\"3\"},\"C2\":{\"text\":\"4\"}";

    /** The list the posts are shown in. */
    public static class PostList extends BaseFragment {
        @Override
        public int getLayoutId() {
            // Layout id 0 and an empty onLayoutInflated go with onCreateView building a bare
            // LinearLayout as contentView, which the posts are added to.
            return 0;
        }

        @Override
        public void onLayoutInflated() {
        }

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            contentView = new LinearLayout(getActivity());
            return contentView;
        }
    }

    public FragmentViewerRouter screen;
    ActivityController<FragmentViewerRouter> opened;
    String user;

    @Before
    public void logIn() {
        // Running AsyncTasks inline means the post's views are built during idle and waitFor; the
        // @After reset puts the executor back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        user = server.store().newUser("9120000001");
        // The app's cookie carries this user's session, so answers are stored under user.
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + server.store().newSession(user, new HashMap<>());
    }

    @After
    public void buildViewsInTheBackgroundAgain() {
        ShadowPausedAsyncTask.reset();
    }

    PostList list;

    public View showPost(String code, String question) throws Exception {
        FragmentViewerRouter.cachedRouter = RaldaLiaApp.searchModel;
        FragmentViewerRouter.cachedPage = RaldaLiaApp.fileModel;
        opened = Robolectric.buildActivity(FragmentViewerRouter.class).setup();
        screen = opened.get();
        list = new PostList();
        screen.showFragmentInFrame(list);
        // Idling lets the fragment attach and create its view before addPost adds a post into it.
        shadowOf(Looper.getMainLooper()).idle();
        return addPost(code, question);
    }

    View addPost(String code, String question) throws Exception {
        // Stores a post with code, discussion c1, category lesson and ptype question, with the
        // question JSON placed raw under q; getItem then reads it back for LmsPostView.
        RaldaLiaApp.searchModel.saveObject(null, new JSONObject("{\"code\":\"" + code + "\",\"discussion\":\"c1\","
                + "\"category\":\"lesson\",\"ptype\":\"question\",\"ptype_question\":\"t\",\"q\":" + question + "}"));
        View post = new LmsPostView(screen, RaldaLiaApp.searchModel.getItem(code));
        ((ViewGroup) list.getView()).addView(post);
        shadowOf(Looper.getMainLooper()).idle();
        return post;
    }

    /**
     * Searches the whole screen and returns the first match, so with two posts it finds the first
     * one's views, which is why the two-post test looks inside each post.
     */
    View find(int id) {
        return screen.findViewById(id);
    }

    void waitForOptions() {
        // The options are ready once RelQuestionAnswerHolder2 exists and has children.
        waitFor(() -> find(R.id.RelQuestionAnswerHolder2) != null
                && ((ViewGroup) find(R.id.RelQuestionAnswerHolder2)).getChildCount() > 0);
    }

    Map<?, ?> answerOnServer(String code) {
        // Null when the post has no answers at all or this user has none.
        Map<?, ?> answers = (Map<?, ?>) server.store().global("question_answers").get(code);
        return answers == null ? null : (Map<?, ?>) answers.get(user);
    }

    @Test
    public void anAnswerIsSentKeptAndLocked() throws Exception {
        showPost("p10", QUESTION + "}");
        waitForOptions();
        // Picking radio2 and sending hides the send button, and the answer then reads "2" as a
        // string on the server and on the device.
        find(R.id.radio2).performClick();
        find(R.id.BtnQuestionAnswerSend).performClick();
        waitFor(() -> find(R.id.BtnQuestionAnswerSend).getVisibility() == View.GONE);

        assertEquals("2", answerOnServer("p10").get("Answer"));
        assertEquals("2", RaldaLiaApp.searchModel.queryRecord("p10", "Question_Answer", null).getString("Answer"));
        // The options are waited for again before the locked state is checked.
        waitForOptions();
        assertTrue(((RadioButton) find(R.id.radio2)).isChecked());
        assertFalse(find(R.id.radio1).isEnabled());
    }

    @Test
    public void twoQuestionPostsAreEachAnsweredInTheirOwnPost() throws Exception {
        View first = showPost("p14", QUESTION + "}");
        // The second post has a different question text and its own code.
        View second = addPost("p15", QUESTION.replace("2+2", "1+3") + "}");
        for (View post : new View[]{first, second}) {
            waitFor(() -> post.findViewById(R.id.RelQuestionAnswerHolder2) != null
                    && ((ViewGroup) post.findViewById(R.id.RelQuestionAnswerHolder2)).getChildCount() > 0);
        }
        // The first post is answered with choice 2 and the second with choice 1, and each answer
        // must land under its own post code.
        first.findViewById(R.id.radio2).performClick();
        first.findViewById(R.id.BtnQuestionAnswerSend).performClick();
        second.findViewById(R.id.radio1).performClick();
        second.findViewById(R.id.BtnQuestionAnswerSend).performClick();

        waitFor(() -> answerOnServer("p14") != null && answerOnServer("p15") != null);
        assertEquals("2", answerOnServer("p14").get("Answer"));
        assertEquals("1", answerOnServer("p15").get("Answer"));
    }

    @Test
    public void anAnswerGivenBeforeIsShownLocked() throws Exception {
        // Seeds an earlier answer "1" by user for p11, nested post code → user → answer record.
        server.store().global("question_answers").put("p11", Request.object(user,
                Request.object("code", "ans1", "discussion", "p11", "category", "Question_Answer", "Answer", "1")));
        showPost("p11", QUESTION + "}");
        waitForOptions();

        assertTrue(((RadioButton) find(R.id.radio1)).isChecked());
        assertFalse(find(R.id.radio2).isEnabled());
        assertEquals(View.GONE, find(R.id.BtnQuestionAnswerSend).getVisibility());
    }

    @Test
    public void aTimedQuestionIsSentWhenItsTimeIsUp() throws Exception {
        // With timer 5 the post shows a take button before its options.
        showPost("p12", QUESTION + ",\"timer\":5}");
        waitFor(() -> find(R.id.BtnTakeQuestion).getVisibility() == View.VISIBLE);
        find(R.id.BtnTakeQuestion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForOptions();
        find(R.id.radio1).performClick();

        // Seven seconds pass the 5 s timer, and the picked choice is sent without the send button
        // being pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> answerOnServer("p12") != null);
        assertEquals("1", answerOnServer("p12").get("Answer"));
    }

    @Test
    public void leavingATimedQuestionStopsItsCountdown() throws Exception {
        showPost("p16", QUESTION + ",\"timer\":5}");
        waitFor(() -> find(R.id.BtnTakeQuestion).getVisibility() == View.VISIBLE);
        find(R.id.BtnTakeQuestion).performClick();
        waitForOptions();
        // Destroying the activity before the time is up means nothing reaches the server after 7
        // s.
        opened.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(answerOnServer("p16"));
    }

    @Test
    public void onlyOpenPublishWindowsCanBeTaken() throws Exception {
        // pub1 ended on 2000-01-02, so it is closed; pub2 has no from_day and runs to 2999-01-01,
        // so it is open. The holder lists them in that order.
        showPost("p13", QUESTION + ",\"publish_dates\":{\"pub1\":{\"from_day\":\"2000-01-01\",\"to_day\":\"2000-01-02\"},"
                + "\"pub2\":{\"to_day\":\"2999-01-01\"}}}");
        waitFor(() -> ((ViewGroup) find(R.id.linearLayout_PublishHolder)).getChildCount() == 2);
        ViewGroup windows = (ViewGroup) find(R.id.linearLayout_PublishHolder);
        assertFalse(windows.getChildAt(0).findViewById(R.id.BtnExamPublishExecute).isEnabled());
        assertTrue(windows.getChildAt(1).findViewById(R.id.BtnExamPublishExecute).isEnabled());
    }
}
