/*
 * Opens the descriptive-text settings from the main screen's settings button and picks a grade,
 * then a book, through two list dialogs. It checks the texts shown for that book, saves an edited
 * text to storage and restores the default.
 */
package telbeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telbeno.SidaSteps.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.storage.StorageHelper;
import ir.apgol.sidaassistant.R;
import testing.AppTest;

/**
 * The descriptive texts' settings: grade and book, the texts shown, saved and restored.
 */
public class DataSettingsActivityTest extends AppTest {

    /**
     * Builds the settings activity from the intent the main screen started, so it gets the same
     * extras a real launch would, then idles so its start-up posts have run.
     */
    private DataSettingsActivity open() {
        MainActivity main = openMain().get();
        main.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        DataSettingsActivity activity = Robolectric.buildActivity(DataSettingsActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks grade 3 and then its third book, Persian. */
    private static void pickPersianOfGrade3(DataSettingsActivity activity) {
        // Item 2 of the grade list is grade 3. The book list then opens after a short delay, which
        // idleFor(200 ms) lets run, and item 2 of that list must be Persian.
        activity.findViewById(R.id.BtnGradeSelector).performClick();
        shadowOf(dialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Persian", dialog().getListView().getAdapter().getItem(2));
        shadowOf(dialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText veryGood(DataSettingsActivity activity) {
        return activity.findViewById(R.id.ETxtVGText);
    }

    @Test
    public void bookTextsAreShownSavedAndRestored() {
        DataSettingsActivity activity = open();
        // saveButton is a static field, and it stays hidden until a text is edited.
        assertEquals(View.GONE, DataSettingsActivity.saveButton.getVisibility());
        pickPersianOfGrade3(activity);
        assertEquals("Texts : Persian Grade 3", ((TextView) activity.findViewById(R.id.TxtTosifiTextSign)).getText().toString());
        assertEquals("Persian, grade 3: very good; meets all the goals of the lesson.", veryGood(activity).getText().toString());
        assertEquals("Persian, grade 3: needs more work on the goals of the lesson.",
                ((EditText) activity.findViewById(R.id.ETxtNWText)).getText().toString());

        veryGood(activity).setText("Reads every text of the book aloud with ease.");
        assertEquals(View.VISIBLE, DataSettingsActivity.saveButton.getVisibility());
        DataSettingsActivity.saveButton.performClick();
        assertEquals(activity.getString(R.string.str_saved_intel), ShadowToast.getTextOfLatestToast());
        // The saved text lands in storage under the book's .tosif name, and picking the same book
        // again loads that text instead of the default.
        assertEquals("Reads every text of the book aloud with ease.", StorageHelper.readStorageText("Farsi_lv1_gr3.tosif"));
        pickPersianOfGrade3(activity);
        assertEquals("Reads every text of the book aloud with ease.", veryGood(activity).getText().toString());

        // restore the very good text: the book chooser opens again and shows the default
        activity.findViewById(R.id.BtnRestartToDefault).performClick();
        // Item 0 of the restore dialog, then item 2 of the book list after the same 200 ms delay
        // that pickPersianOfGrade3 waits for.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(dialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Persian, grade 3: very good; meets all the goals of the lesson.", veryGood(activity).getText().toString());
    }
}
