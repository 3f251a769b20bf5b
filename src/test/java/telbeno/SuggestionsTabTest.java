/*
 * Tests the messages tab of the main screen, whose messages come from the server's extra settings
 * through a sync and become one row each in the alarms holder. openTab loads the app's modules,
 * opens the main screen, selects the tab and idles the main looper so the tab's views exist before
 * row() reads them. Index 0 of the holder is a row that forces a sync when clicked, and message
 * rows start at index 1.
 */
package telbeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telbeno.SidaSteps.*;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import ir.apgol.sidaassistant.R;
import testing.AppTest;

/**
 * The messages tab: the server's messages from the synced settings, and the forced sync.
 */
public class SuggestionsTabTest extends AppTest {

    /**
     * The settings key whose value holds the messages, one per line, each split by "|" into title,
     * text and link.
     */
    private static final String MESSAGES = "sida_assistant_settings_alarm_messages";

    private MainActivity openTab() {
        MainActivity main = openMain().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_suggestions);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View row(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.linAlarmsHolder)).getChildAt(index);
    }

    @Test
    public void syncedMessagesAreShownWithTheirLinks() {
        // The same string goes to the server and to sync, which waits until the app's data model
        // holds it, so the tab reads synced data when it opens.
        server.store().global("extra_settings").put(MESSAGES, "Exams|New exams are ready|https://sida.example/exams\nNotice|Only a text|");
        sync(MESSAGES, "Exams|New exams are ready|https://sida.example/exams\nNotice|Only a text|");
        MainActivity main = openTab();

        View first = row(main, 1);
        assertEquals("Exams", ((TextView) first.findViewById(R.id.TxtAlertTitle)).getText().toString());
        assertEquals("New exams are ready", ((TextView) first.findViewById(R.id.TxtAlertMessage)).getText().toString());
        Button open = first.findViewById(R.id.BtnAlertClick);
        assertEquals(main.getString(R.string.str_open_in_browser), open.getText().toString());
        open.performClick();
        // The button starts an activity whose data string is the message's link.
        assertEquals("https://sida.example/exams", shadowOf(main).getNextStartedActivity().getDataString());
        // "Notice|Only a text|" ends in an empty link, so its row hides the button.
        assertEquals(View.GONE, row(main, 2).findViewById(R.id.BtnAlertClick).getVisibility());
    }

    @Test
    public void forcedSyncShowsTheNewMessages() {
        MainActivity main = openTab();
        // With nothing synced the holder still has two children, and the second has no title view,
        // so it is not a message row.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.linAlarmsHolder)).getChildCount());
        assertNull(row(main, 1).findViewById(R.id.TxtAlertTitle));

        server.store().global("extra_settings").put(MESSAGES, "Update|A new version is out|");
        // Clicking row 0 starts a sync; waitFor runs the main looper until a message row takes
        // index 1.
        row(main, 0).performClick();
        waitFor(() -> row(main, 1).findViewById(R.id.TxtAlertTitle) != null);
        assertEquals("A new version is out", ((TextView) row(main, 1).findViewById(R.id.TxtAlertMessage)).getText().toString());
    }
}
