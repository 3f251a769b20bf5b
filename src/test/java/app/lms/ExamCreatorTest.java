/*
 * Tests the exam export of the LMS screen and the saving of a Word file. The first test walks a
 * logged-in writer from the course to the exam creator, sets ExamFileCreatorFragment.examJson as
 * the exam handed back, resumes the screen, then exports a PDF and a Word file through dialogs
 * that accept fills in. It reads the written files back from app storage and looks for the header
 * and question text in them. The second test calls DocSaveCallback directly and compares the bytes
 * the content resolver received for Downloads.
 */
package app.lms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.lms.LmsScreenTest.findText;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import androidx.fragment.app.FragmentActivity;

import app.config.DocSaveCallback;
import app.config.RaldaLiaApp;
import app.sida.ui.AppStorage;
import app.paths.BaseApplication;
import app.storage.StorageHelper;
import bravitra.routers.BraviTraLMSRouter;
import exam.ExamFileCreatorFragment;
import ir.apgol.sidaassistant.R;
import raldalia.activities.ExamFileCreator;
import testing.AppTest;

public class ExamCreatorTest extends AppTest {

    /**
     * findText matches a substring, so the first view in tree order that shows the resource's text
     * is clicked; the wait covers screens that fill in later.
     */
    static void clickText(View screen, int text) {
        waitFor(() -> findText(screen, BaseApplication.getStringOrEmpty(text)) != null);
        findText(screen, BaseApplication.getStringOrEmpty(text)).performClick();
    }

    // Types the text into the latest dialog's field and accepts it
    static void accept(String text) {
        // The dialog's custom view is the EditText itself, so the typed text goes straight into
        // it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the second of delayed work after accepting run before the next dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theTutorMakesAnExamAndExportsItAsAPdfMadeByTheServer() throws Exception {
        // The course's writer is the logged-in user.
        String user = LmsScreenTest.logIn();
        LmsScreenTest.lms("courses").put("C3", LmsScreenTest.course("C3", "Arithmetic", user));
        ActivityController<BraviTraLMSRouter> controller = LmsScreenTest.openScreen();
        View screen = controller.get().getWindow().getDecorView();
        waitFor(() -> findText(screen, "Arithmetic") != null);
        findText(screen, "Arithmetic").performClick();
        clickText(screen, R.string.lms_exam_creator);

        // The start menu opens the exam editor, which hands its exam back
        clickText(screen, R.string.str_i_create_questions);
        // Only the started intent's class is checked; the editor activity itself is not run.
        assertEquals(ExamFileCreator.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        ExamFileCreatorFragment.examJson = new JSONObject(
                "{\"Q1\":{\"code\":\"Q1\",\"Type\":\"Short-Answer\",\"text\":\"What is two and two\"}}");
        // Pause and resume act as the return from the editor, so the screen takes up examJson.
        controller.pause().resume();

        clickText(screen, R.string.str_download_pdf_file);
        // The first dialog asks for the paper header, the second for the file name.
        accept("First term exam");
        accept("MyExam.pdf");
        // The export is done once the latest dialog's title is the saved-successfully text.
        waitFor(() -> BaseApplication.getStringOrEmpty(R.string.str_file_saved_successfully)
                .equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString()));
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads without decoding errors
        // and its text can be searched.
        String pdf = new String(Files.readAllBytes(Paths.get(
                RaldaLiaApp.storage.resolvePath("lastExamPdfFile.pdf", null))), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("First term exam") && pdf.contains("What is two and two"));
        // The file name typed in the dialog is kept on the exam creator fragment.
        assertEquals("MyExam.pdf", ((ExamCreatorFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("examCreatorFragment")).fileName);

        // The Word file reuses the paper header when asked
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();
        // The success dialog was dismissed above, so the latest dialog after this click is the
        // Word export's question.
        clickText(screen, R.string.str_download_doc_file);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        accept("MyExam.doc");
        // The Word file is written under the storage's tmpDir, not where the PDF went.
        String doc = AppStorage.getFilePath(RaldaLiaApp.storage.tmpDir + "/lastExamDocFile.doc");
        waitFor(() -> new File(doc).exists());
        String word = new String(Files.readAllBytes(Paths.get(doc)), StandardCharsets.UTF_8);
        assertTrue(word.contains("First term exam") && word.contains("What is two and two"));
    }

    /** A binary Word file reaches Downloads byte for byte. */
    @Test
    public void savesTheDocBytesToDownloadsUnchanged() {
        // The activity serves both as the callback's context and as its third argument.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Receives whatever DocSaveCallback writes to the Downloads entry.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the test's first insert
        shadowOf(StorageHelper.appContext.getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), saved);
        // Holds a zero byte and bytes at or above 0x80, which a text round trip could alter, so an
        // exact array match shows the bytes went through unchanged.
        byte[] doc = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1, 0, (byte) 0xFF};

        new DocSaveCallback(activity, "MyExam.doc", activity).onBytes(doc);
        // Lets any write posted to the main looper finish before the stream is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(doc, saved.toByteArray());
    }
}
