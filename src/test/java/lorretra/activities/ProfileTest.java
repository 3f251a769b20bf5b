/*
 * Checks that tapping save on the profile screen sends the typed school and the picked grade to
 * the server's profile store.
 */
package lorretra.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import app.melsaro.GamesTestBase;
import ir.apgol.sidaassistant.R;

public class ProfileTest extends GamesTestBase {

    @Test
    public void theSchoolAndTheGradeAreSaved() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // Lets the screen's delayed setup run for 300 ms before its fields are changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        profile.schoolName.setText("Hafez School");
        // Position 2 is expected to be saved as grade "3".
        profile.gradeSpinner.setSelection(2);

        profile.findViewById(R.id.BtnSaveProfile).performClick();
        Map<String, Object> saved = server.store().user(me, "profile");
        // Saving completes asynchronously; polls until the grade key reaches the store.
        waitFor(() -> saved.containsKey("grade"));
        assertEquals("3", saved.get("grade"));
        assertEquals("Hafez School", saved.get("school"));
    }
}
