/*
 * Tests the score pusher against a site it reaches through a WebView, with no network: the
 * WebView's shadow records the loaded URLs and the evaluated scripts, and the tests call the
 * pusher's WebViewClient and the last script's callback themselves to play the site's pages. Each
 * run opens the main screen, starts the pusher from the home tab or from a saved profile, then
 * walks through the login page, the dashboard and the score page in that order. The tests check
 * which script runs at each step, the text pushed into the score fields, the logout of a login
 * that does not match the profile, and the registration of a new teacher locally and on the
 * server.
 */
package telvorix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telbeno.SidaSteps.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import app.storage.StorageHelper;
import ir.apgol.sidaassistant.R;
import telbeno.MainActivity;
import testing.AppTest;

/**
 * The score pusher on the SIDA site, an outside host: the WebView records the pages the pusher
 * loads and the scripts it runs, and the test answers the scripts as the site's page would.
 */
public class ActivitySidaPointsPusherTest extends AppTest {

    /**
     * The nid the saved profiles are keyed by and the value the page's scripts answer with.
     */
    private static final String NID = "1234567890";
    private static final String DASHBOARD = "https://sida.medu.ir/#/dashboard";
    private static final String SCORES = "https://sida.medu.ir/#/scoreClassTosifiForTeacher/";

    private ActivitySidaPointsPusher pusher;

    /** The pusher as the main screen opens it: the home tab's start, or a saved profile's run. */
    private void start(boolean savedProfile) {
        MainActivity main = openMain().get();
        if (savedProfile) {
            ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profiles);
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.ImgProfileExecute).performClick();
        } else {
            main.findViewById(R.id.btnStartPusher).performClick();
        }
        // The main screen only starts the pusher, so the recorded intent is taken and the pusher
        // built from it with whatever extras the main screen added.
        Intent intent = shadowOf(main).getNextStartedActivity();
        pusher = Robolectric.buildActivity(ActivitySidaPointsPusher.class, intent).setup().get();
    }

    private ShadowWebView web() {
        return shadowOf(pusher.webView);
    }

    /**
     * Calls the pusher's own client directly, since the shadow WebView loads no page and fires no
     * callbacks.
     */
    private void pageFinished(String url) {
        WebViewClient client = web().getWebViewClient();
        client.onPageFinished(pusher.webView, url);
    }

    /** The page's answer to the last script the pusher ran. */
    private void answer(String value) {
        // Values come JSON-encoded as evaluateJavascript gives them, so strings arrive quoted,
        // e.g. "\"1234567890\"". The 400 ms idle lets the pusher's delayed next step run.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * The login page must finish first and get the capture script; only a finished dashboard then
     * runs the read-profile script, whose answer is the logged-in nid.
     */
    private void logIn(String nid) {
        assertEquals(ActivitySidaPointsPusher.LOGIN_URL, web().getLastLoadedUrl());
        pageFinished(ActivitySidaPointsPusher.LOGIN_URL);
        assertEquals(ActivitySidaPointsPusher.CAPTURE_SCRIPT, web().getLastEvaluatedJavascript());
        pageFinished(DASHBOARD);
        assertEquals(ActivitySidaPointsPusher.READ_PROFILE_SCRIPT, web().getLastEvaluatedJavascript());
        answer("\"" + nid + "\"");
    }

    @Test
    public void savedProfilePushesTheBookTextsOfTheChosenGradeAndLevel() {
        ActivitySidaPointsPusher.saveProfile(NID, "{\"nid\":\"" + NID + "\",\"name\":\"Sara Ahmadi\"}");
        // A user's own text in storage; the second push below, on level item 1, takes it over the
        // bundled text.
        StorageHelper.writeStorageText("Riazi_lv2_gr4.tosif", "Solves the \"word\" problems alone.");
        start(true);
        logIn(NID);
        assertEquals(SCORES, web().getLastLoadedUrl());

        pushOnScorePage(0);
        // Level item 0 pushes the bundled text inside a val( "..." ) call of the script.
        assertTrue(web().getLastEvaluatedJavascript().contains("val( \"Mathematics, grade 4: very good; meets all the goals of the lesson.\" )"));
        // the user's text wins over the bundled one
        pushOnScorePage(1);
        // The quotes of the user's text arrive escaped inside the script's string literal.
        assertTrue(web().getLastEvaluatedJavascript().contains("val( \"Solves the \\\"word\\\" problems alone.\" )"));
    }

    /** On the score page of a grade 4 mathematics class, pushes the level of this item. */
    private void pushOnScorePage(int levelItem) {
        // On each score page the pusher first asks again who is logged in; a matching nid leads to
        // the book script.
        pageFinished(SCORES);
        answer("\"" + NID + "\"");
        assertEquals(ActivitySidaPointsPusher.BOOK_SCRIPT, web().getLastEvaluatedJavascript());
        // The book script answers the class title, then item 3 of the list that follows is picked,
        // the fields script is answered with 24, and the level list gets the pick.
        answer("\"Class 4-B Mathematics\"");
        shadowOf(dialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ActivitySidaPointsPusher.FIELDS_SCRIPT, web().getLastEvaluatedJavascript());
        answer("24");
        shadowOf(dialog()).clickOnItem(levelItem);
    }

    @Test
    public void lessonTheListDoesNotNameIsPickedByHand() {
        ActivitySidaPointsPusher.saveProfile(NID, "{\"nid\":\"" + NID + "\",\"name\":\"Sara Ahmadi\"}");
        start(true);
        logIn(NID);
        pageFinished(SCORES);
        answer("\"" + NID + "\"");
        // "Class 2-A" names no lesson, so after item 1 is picked a second list appears, and its
        // item 2, "Persian", is picked by hand.
        answer("\"Class 2-A\"");
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Persian", dialog().getListView().getAdapter().getItem(2));
        shadowOf(dialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        answer("24");
        shadowOf(dialog()).clickOnItem(2);
        // The pushed text follows what was picked: Persian, grade 2, level item 2.
        assertTrue(web().getLastEvaluatedJavascript().contains("val( \"Persian, grade 2: acceptable; meets the basic goals of the lesson.\" )"));
    }

    @Test
    public void anotherTeachersLoginIsLoggedOut() {
        ActivitySidaPointsPusher.saveProfile(NID, "{\"nid\":\"" + NID + "\",\"name\":\"Sara Ahmadi\"}");
        start(true);
        // The page answers a nid other than the saved profile's, so the pusher toasts, runs the
        // logout script and loads the login page again.
        logIn("9999999999");
        assertEquals(pusher.getString(R.string.str_please_login_with_proper_profile), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivitySidaPointsPusher.LOGOUT_SCRIPT, web().getLastEvaluatedJavascript());
        assertEquals(ActivitySidaPointsPusher.LOGIN_URL, web().getLastLoadedUrl());
    }

    @Test
    public void newRunRegistersTheLoggedInTeacherAndOpensTheScorePage() {
        // With no saved profile, the login leads to a registration dialog whose nid field is
        // filled from the page's answer.
        start(false);
        logIn(NID);
        EditText nid = dialog().findViewById(R.id.ETxtQuRegNid);
        assertEquals(NID, nid.getText().toString());
        ((EditText) dialog().findViewById(R.id.ETxtQuRegName)).setText("Sara Ahmadi");
        click(DialogInterface.BUTTON_POSITIVE);
        // a wait dialog shows while the server is asked; its answer comes in the next one
        String notFound = pusher.getString(R.string.str_profile_not_found_do_you_register_it);
        waitFor(() -> notFound.equals(String.valueOf(shadowOf(dialog()).getMessage())));

        // Confirming the not-found question registers the teacher: the profile is saved with its
        // name, the score page loads, the nid is set on the page as window.sida_profile, and the
        // server's sida_devices holds a device with that nid.
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> SCORES.equals(web().getLastLoadedUrl()));
        assertEquals("Sara Ahmadi", ActivitySidaPointsPusher.readProfile(NID).optString("name"));
        assertEquals("(function(){ window.sida_profile = \"" + NID + "\" ; })()", web().getLastEvaluatedJavascript());
        Map<String, Object> devices = server.store().global("sida_devices");
        assertEquals(NID, ((Map<?, ?>) devices.values().iterator().next()).get("nid"));
    }
}
