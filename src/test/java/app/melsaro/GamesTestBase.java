/*
 * Base for the games tests. Before each test it resets static state of the app's game classes,
 * creates two fresh users with sessions, and signs the app in as one of them through its cookie
 * and profile; after each test it stops the current user and clears the game and contact statics.
 * The helpers let a test act as either user by posting forms straight to the server over HTTP.
 * They build an accepted invite, turn it into a match that is also kept in the device's match
 * store, and read raw server records. openHost builds HostActivity for chess, optionally on a
 * named screen.
 */
package app.melsaro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import server.Request;
import server.Store;
import testing.AppTest;

/**
 * The games tests: the user is signed in on the stand-in server, and a rival user plays the other
 * side by sending the game requests himself.
 */
public abstract class GamesTestBase extends AppTest {
    /**
     * User codes and session ids; the app acts as me, and the rival acts only through send.
     */
    protected String me;
    protected String mySession;
    protected String rival;
    protected String rivalSession;

    @Before
    public void signIn() {
        // These statics outlive a test, so each is reset here to stop one test's state from
        // reaching the next.
        BraviTraApp.matchStore.initialized = false;
        FriendlyOffersFragment.pendingInviteId = null;
        HostActivity.statusWaiting = false;
        HostActivity.activeDialog = null;
        Store store = server.store();
        // Codes come from nanoTime modulo 10^10, at most ten digits: a nanoTime of 123456789012345
        // gives "6789012345". The second call runs later, so the rival gets another code.
        me = store.newUser(String.valueOf(System.nanoTime() % 10000000000L));
        rival = store.newUser(String.valueOf(System.nanoTime() % 10000000000L));
        mySession = store.newSession(me, new HashMap<>());
        rivalSession = store.newSession(rival, new HashMap<>());
        // The app's requests carry my session cookie, so the server sees them as mine.
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + mySession;
        // The profile model is given user_intel.code = me, so the app knows its own user code.
        RaldaLiaApp.profileModel.applyItem(JsonUtils.put(new JSONObject(), "user_intel", JsonUtils.put(new JSONObject(), "code", me)));
    }

    @After
    public void leaveTheGames() {
        BraviTraApp.currentUser.onStop();
        GameFragmentBase.currentGameName = null;
        raldalia.activities.Contacts.selectedContact = null;
    }

    /** Like waitFor, while the app's clock moves on, for the steps the app posts with a delay. */
    protected static void waitWhileTimePasses(BooleanSupplier condition) {
        // Gives up after 10 s of real time. Each round moves the main looper 100 ms of virtual
        // time and sleeps 10 ms for background threads, so a step posted 3 s ahead runs after
        // about 30 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A null screen leaves the screen extra out of the intent.
     */
    protected ActivityController<HostActivity> openHost(String screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class).putExtra("GameName", "chess");
        if (screen != null) {
            intent.putExtra("screen", screen);
        }
        return Robolectric.buildActivity(HostActivity.class, intent).setup();
    }

    /** A request of the user of session, as the app sends it; the reply's JSON. */
    protected static JSONObject send(String session, String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path + "/ui:json").openConnection();
            connection.setRequestProperty("Cookie", Request.COOKIE + "=" + session);
            // Without a form the request is a GET with no body; with one, setDoOutput turns it
            // into a urlencoded POST.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // The reply is read in full as UTF-8 and parsed as one JSON object. An error reply
            // makes getInputStream throw, and that, like bad JSON, fails the test through the
            // AssertionError below.
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** An invite from me the rival has accepted; its code. */
    protected String acceptedInvite() throws Exception {
        String code = send(mySession, "Matches/Invite", "game=chess&type=single&opponent=" + rival + "&text=Play").getString("code");
        send(rivalSession, "Matches/Propose", "proposal_id=" + code + "&proposal_state=accepted");
        return code;
    }

    /** A match of me and the rival, made by an accepted and recalled invite, kept on the device too. */
    protected String match() throws Exception {
        String code = acceptedInvite();
        // Recalling the accepted invite makes the server create the match keyed me_rival.
        send(mySession, "Matches/Propose", "proposal_id=" + code + "&proposal_state=recalled");
        String match = me + "_" + rival;
        keep(match);
        return match;
    }

    protected void keep(String match) throws Exception {
        // The store is initialised before saving. keep can be called again to refresh the device's
        // copy after more results are posted, as the history and tournament tests do.
        BraviTraApp.matchStore.init();
        BraviTraApp.matchStore.saveMatch(match, send(mySession, "Matches/Sync/mid:" + match, null).getJSONObject("match"));
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> serverRecord(String kind, String code) {
        // Returns the live map from the server store, or null when kind has no record under code.
        return (Map<String, Object>) server.store().global(kind).get(code);
    }
}
