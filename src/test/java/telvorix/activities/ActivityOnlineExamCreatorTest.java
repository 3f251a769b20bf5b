/*
 * Drives the online exam creator through one run with five questions, one of them a long answer. A
 * logged-in user opens it the way the app does, the long-answer warning is dismissed, and the
 * title "Quiz" is refused with the title-required toast. Then a longer title creates the exam on
 * the server under the user's exams with the long answer left out, and confirming the link dialog
 * copies the title and link to the clipboard and finishes the creator.
 */
package telvorix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telbeno.SidaSteps.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.config.RaldaLiaApp;
import ir.apgol.sidaassistant.R;
import testing.AppTest;

/**
 * The online exam creator, opened (as the exam creator's online quiz item does) with the
 * questions of an exam: the exam is created on the server and its link handed on.
 */
public class ActivityOnlineExamCreatorTest extends AppTest {

    /**
     * Five questions of five types; q2 nests its question in an inner "q" object. Only q5 is a
     * long answer, so the server should store four.
     */
    private static final String QUESTIONS = "{\"q1\":{\"Type\":\"Multiple-Choice\",\"text\":\"2+2\"},"
            + "\"q2\":{\"q\":{\"Type\":\"Short-Answer\",\"text\":\"3+3\"}},\"q3\":{\"Type\":\"Correct-Wrong\",\"text\":\"1<2\"},"
            + "\"q4\":{\"Type\":\"Filling\",\"text\":\"5-_=4\"},\"q5\":{\"Type\":\"Long-Answer\",\"text\":\"Explain\"}}";

    /**
     * The intent targets RaldaLiaApp.extraActivity, as the app opens it, and the assert confirms
     * that class is the creator before it is built with the questions, cid and sid extras.
     */
    private ActivityOnlineExamCreator open() {
        Intent intent = new Intent(RaldaLiaApp.getApp(), RaldaLiaApp.extraActivity);
        intent.putExtra("questions", QUESTIONS);
        intent.putExtra("cid", "c7");
        intent.putExtra("sid", "s3");
        assertEquals(ActivityOnlineExamCreator.class, RaldaLiaApp.extraActivity);
        return Robolectric.buildActivity(ActivityOnlineExamCreator.class, intent).setup().get();
    }

    @Test
    public void examIsCreatedWithoutLongAnswersAndItsLinkCopied() {
        String user = logIn(server, "9121112233");
        ActivityOnlineExamCreator creator = open();
        // Advances the main looper 600 ms so the dialog saying long-answer questions are not
        // allowed is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(creator.getString(R.string.str_long_answer_question_not_allowrd), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);

        ((EditText) creator.findViewById(R.id.EtxtSendExamTitle)).setText("Quiz");
        creator.findViewById(R.id.BtnCreateOnlineExam).performClick();
        assertEquals(creator.getString(R.string.str_exam_title_required), ShadowToast.getTextOfLatestToast());

        ((EditText) creator.findViewById(R.id.EtxtSendExamTitle)).setText("Math quiz one");
        creator.findViewById(R.id.BtnCreateOnlineExam).performClick();
        // The request runs off the main thread, so waitFor loops the main looper until the server
        // holds an exam for the user.
        waitFor(() -> !server.store().user(user, "exams").isEmpty());
        Map<?, ?> exam = (Map<?, ?>) server.store().user(user, "exams").values().iterator().next();
        assertEquals("Math quiz one", exam.get("title"));
        // qcount is the string "4": five questions less the one long answer.
        assertEquals("4", exam.get("qcount"));
        assertFalse(exam.get("questions").toString().contains("Long-Answer"));

        // The link is htmlServerUrl + "/Lms/Exams/Take/eid:" + the code the server gave the exam;
        // the dialog must show it before it is confirmed.
        waitFor(() -> shadowOf(dialog()).getMessage().toString().contains("/Lms/Exams/Take/eid:" + exam.get("code")));
        click(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) creator.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the title, a blank line, then the link.
        assertEquals("Math quiz one\n\n" + RaldaLiaApp.htmlServerUrl + "/Lms/Exams/Take/eid:" + exam.get("code"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(creator.isFinishing());
    }
}
