/*
 * Drives the PDF screen and the copy task under Robolectric. One test fills in the file name,
 * picks landscape and saves, then reads back the PDF the activity stored and counts the content
 * resolver inserts. The other runs a ProgressCopyTask against a stream that rejects every byte and
 * checks the progress dialog it was given.
 */
package raldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.RaldaLiaApp;
import app.storage.LoadingDialog;
import app.storage.ProgressCopyTask;
import ir.apgol.sidaassistant.R;
import testing.AppTest;

public class PdfCreatorTest extends AppTest {

    /** Save sends the HTML to the server's html-to-pdf and keeps the PDF it answers, landscape as chosen. */
    @Test
    public void savesTheServersPdfOfTheHtml() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfCreator.class)
                .putExtra("pdf_creator_html_identifier", "<p>Marks of the class</p>");
        PdfCreator creator = Robolectric.buildActivity(PdfCreator.class, intent).setup().get();
        ((EditText) creator.findViewById(R.id.EdTxtFileName)).setText("marks");
        // Landscape is chosen before Save, and the page size checked below depends on that choice.
        creator.findViewById(R.id.img_landscape).performClick();
        creator.findViewById(R.id.BtnSaveFile).performClick();

        String saved = creator.getString(R.string.str_file_saved_successfully);
        // Saving finishes asynchronously, so the test waits until the latest dialog carries the
        // success title before reading the stored file.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes decode without errors and the
        // ASCII markers below can be searched as text.
        String pdf = new String(Files.readAllBytes(new File(RaldaLiaApp.storage.resolvePath("lastBuildPdfFile.pdf", null)).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Marks of the class"));
        // An A4 page is 595 by 842 points, and landscape puts the width first, so the page box
        // reads 842 595.
        assertTrue(pdf.contains("842 595"));
        // one Downloads entry for the one saved file
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().size());
    }

    /** A copy that fails to write takes its progress dialog down. */
    @Test
    public void aFailedCopyDismissesItsProgress() throws Exception {
        File file = File.createTempFile("copy", ".pdf");
        Files.write(file.toPath(), "%PDF-".getBytes(StandardCharsets.ISO_8859_1));
        LoadingDialog progress = new LoadingDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Every write throws, as a full disk would, so the copy fails on its first byte.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };

        // run() is called directly, so the copy and its failure handling finish on the test thread
        // before the assertion.
        new ProgressCopyTask(progress, new FileInputStream(file), full).run();
        assertFalse(progress.isShowing());
    }
}
