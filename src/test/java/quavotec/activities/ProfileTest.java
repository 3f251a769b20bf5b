/*
 * Checks the profile screen's province and city pickers. The province spinner lists 31 entries.
 * Picking position 10 enables the city spinner with 15 cities, the first being Mashhad, and saving
 * sends both names to the server's profile store.
 */
package quavotec.activities;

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
    public void aPickedProvinceListsItsCitiesAndBothAreSaved() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // Lets the provinces load for 100 ms before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(31, profile.provinceSpinner.getAdapter().getCount());

        profile.provinceSpinner.setSelection(10);
        // The city spinner is enabled only after the picked province's cities are loaded, so the
        // test polls for it.
        waitFor(() -> profile.citySpinner.isEnabled());
        assertEquals(15, profile.citySpinner.getAdapter().getCount());
        assertEquals("Mashhad", profile.citySpinner.getAdapter().getItem(0));

        profile.findViewById(R.id.BtnSaveProfile).performClick();
        Map<String, Object> saved = server.store().user(me, "profile");
        // Saving completes asynchronously; polls until the city key arrives.
        waitFor(() -> saved.containsKey("city"));
        assertEquals("Razavi Khorasan", saved.get("province"));
        assertEquals("Mashhad", saved.get("city"));
    }
}
