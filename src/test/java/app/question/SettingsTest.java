/*
 * Tests the settings screen's sessions page and storage page against the test server. Each test
 * first prepares server or file state, then calls open, which builds the Settings activity and
 * clicks one page button. The sessions test gives the client a session cookie, adds a second
 * session for the same user, and ends that second session from its row's dialog. The storage test
 * writes a small file into the videos folder, empties the first folder row, and checks the
 * deletion and the row's size text.
 */
package app.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.RaldaLiaApp;
import app.sida.ui.AppStorage;
import app.storage.StorageHelper;
import ir.apgol.sidaassistant.R;
import raldalia.activities.Settings;
import server.Request;
import testing.AppTest;

/**
 * The settings screen's sessions page (the account's sessions on the server, other ones can be
 * ended) and storage page (the app's folders with their sizes, each can be emptied).
 */
public class SettingsTest extends AppTest {
    /**
     * Set by open and read by each test after it; every test builds a new activity.
     */
    Settings activity;

    /**
     * Builds the activity through its whole setup, clicks the page button with this id, and idles
     * the main looper so the page's posted work has run before views are read.
     */
    void open(int page) {
        activity = Robolectric.buildActivity(Settings.class).setup().get();
        activity.findViewById(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otherSessionsAreListedAndCanBeEnded() {
        // The session placed in the client's cookie becomes the device's own session; the second
        // session made below for the same user is the other one the page should offer to end.
        String user = server.store().newUser("9120000002");
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + server.store().newSession(user, new HashMap<>());
        server.store().newSession(user, Request.object("IP", "10.0.0.5", "Os", Request.object("name", "Windows", "version", "10")));
        open(R.id.BtnSettingsSessions);

        ViewGroup rows = activity.findViewById(R.id.Lin_SessionsHolder);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Dev:Windows | 10.0.0.5", ((TextView) rows.getChildAt(1).findViewById(R.id.TxtSessionIntel)).getText().toString());

        rows.getChildAt(1).performClick();
        // Clicking the row opens a dialog, and its negative button is the one that ends the
        // session in this flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Both sides must change: the server keeps one session for the user, and the page drops
        // the ended row.
        waitFor(() -> server.store().sessionsOf(user).size() == 1 && rows.getChildCount() == 1);
    }

    @Test
    public void aFolderIsEmptiedAndShownWithItsNewSize() {
        // The file is written under the storage videos folder; its content "video" is 5 bytes,
        // which row 0 must show as "5 B".
        File video = new File(AppStorage.getFilePath(RaldaLiaApp.storage.videosDir + "/a.mp4"));
        StorageHelper.writeTextFile(video.getPath(), "video");
        open(R.id.BtnSettingsStorage);

        ViewGroup folders = activity.findViewById(R.id.Lin_Folder_Volumes);
        // Six folder rows are expected both before and after emptying, so emptying refreshes sizes
        // without removing the row.
        assertEquals(6, folders.getChildCount());
        assertTrue(((TextView) folders.getChildAt(0).findViewById(R.id.TxtListViewItem)).getText().toString().contains("5 B"));
        folders.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(video.exists());
        // The holder is looked up again instead of reusing the earlier reference, so the checks
        // read whatever the page shows after its refresh.
        folders = activity.findViewById(R.id.Lin_Folder_Volumes);
        assertEquals(6, folders.getChildCount());
        assertTrue(((TextView) folders.getChildAt(0).findViewById(R.id.TxtListViewItem)).getText().toString().contains("0 B"));
    }
}
