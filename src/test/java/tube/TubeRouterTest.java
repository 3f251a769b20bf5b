/*
 * Tests the tube router's channels, posts and full post pages against content the tests put on the
 * server under the "tube" entry of the global items, grouped by kind. openRouter clears the
 * current channel, loads the app and syncs until a given post reaches the notify model, so the
 * router opens on the channels list with synced data. Tests then tap channels and posts found by
 * their text, with waitFor looping the main looper while pulls run on background threads. The
 * views count on a post page tells a pull from the server, which counts a view, from a page shown
 * from the kept file.
 */
package tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.RaldaLiaApp;
import app.ui.LauncherActivity;
import ir.apgol.sidaassistant.R;
import raldalia.SyncService;
import server.Request;
import testing.AppTest;

import static app.lms.LmsScreenTest.findText;

public class TubeRouterTest extends AppTest {

    /**
     * Creates the tube module and then the kind's map as empty insertion-ordered maps on first
     * use, so tests can put and remove entries that the next sync or pull serves.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> tube(String kind) {
        Map<String, Object> module = (Map<String, Object>) server.store().global("items")
                .computeIfAbsent("tube", k -> new LinkedHashMap<String, Object>());
        return (Map<String, Object>) module.computeIfAbsent(kind, k -> new LinkedHashMap<String, Object>());
    }

    static void tap(View view) {
        view.performClick();
        // A second of main-looper time lets the delayed work of a tap finish before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The router on the channels list, once the sync has brought this post
    static TubeRouter openRouter(String post) {
        // The current channel is static and outlives a test; clearing it makes the router open on
        // the channels list.
        TubeActivity.currentChannelId = null;
        RaldaLiaApp.getApp().initApp();
        SyncService.requestSync(null);
        // Waiting for a post, not just a channel, means the sync has delivered the posts before
        // the router lists them.
        waitFor(() -> RaldaLiaApp.notifyModel.getItem(post) != null);
        return Robolectric.buildActivity(TubeRouter.class).setup().get();
    }

    /**
     * A post whose discussion and category both name its channel, which puts it in that channel's
     * list; channels themselves use the category "channels".
     */
    static void post(String code, String channel, String text) {
        tube("posts").put(code, Request.object("code", code, "discussion", channel, "category", channel,
                "text", text, "writer", "100900"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aChannelListsItsPostsAndAPostOpensWithTheDetailsPulledForIt() {
        tube("channels").put("CH1", Request.object("code", "CH1", "discussion", "CH1", "category", "channels",
                "text", "Science channel"));
        tube("posts").put("P1", Request.object("code", "P1", "discussion", "CH1", "category", "CH1",
                "title", "Atoms", "text", "All about atoms", "writer", "100900"));
        TubeRouter router = openRouter("P1");
        View screen = router.getWindow().getDecorView();

        waitFor(() -> findText(screen, "Science channel") != null);
        // The channel shown is pulled again
        ((Map<String, Object>) tube("channels").get("CH1")).put("title", "Science and nature");
        tap(findText(screen, "Science channel"));
        waitFor(() -> "Science and nature".equals(RaldaLiaApp.notifyModel.getItem("CH1").optString("title")));
        waitFor(() -> findText(screen, "All about atoms") != null);
        tap(findText(screen, "All about atoms"));
        // The full page asks the server for the post's details, which count this view
        waitFor(() -> router.findViewById(R.id.TxtPostViews) != null
                && "1".equals(((TextView) router.findViewById(R.id.TxtPostViews)).getText().toString()));

        // Closing the post page goes back to its channel, which stays current, and the views count
        // leaves the screen.
        tap(router.findViewById(R.id.ImgClosePostViewer));
        assertEquals("CH1", TubeActivity.currentChannelId);
        waitFor(() -> findText(screen, "All about atoms") != null && router.findViewById(R.id.TxtPostViews) == null);
    }

    @Test
    public void aPostShowsItsRelatedPostsFromTheDetailsAndAgainFromTheKeptFile() {
        tube("channels").put("CH2", Request.object("code", "CH2", "discussion", "CH2", "category", "channels",
                "text", "Music channel"));
        post("P2", "CH2", "Scales");
        post("P3", "CH2", "Chords");
        post("P4", "CH2", "Rhythm");
        TubeRouter router = openRouter("P4");
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Music channel") != null);
        tap(findText(screen, "Music channel"));
        waitFor(() -> findText(screen, "Scales") != null);
        tap(findText(screen, "Scales"));
        // LinPostsList4 is the related-posts list; P3 and P4 share the channel with P2, so both
        // appear with P2 open.
        waitFor(() -> router.findViewById(R.id.LinPostsList4) != null
                && findText(router.findViewById(R.id.LinPostsList4), "Rhythm") != null);
        assertNotNull(findText(router.findViewById(R.id.LinPostsList4), "Chords"));

        tap(router.findViewById(R.id.ImgClosePostViewer));
        waitFor(() -> findText(screen, "Scales") != null && router.findViewById(R.id.LinPostsList4) == null);
        tap(findText(screen, "Scales"));
        // Shown from the kept details: a fresh pull would count a second view
        waitFor(() -> router.findViewById(R.id.LinPostsList4) != null);
        assertNotNull(findText(router.findViewById(R.id.LinPostsList4), "Chords"));
        // Still "1": the related posts and the count came from the kept details, with no second
        // pull.
        assertEquals("1", ((TextView) router.findViewById(R.id.TxtPostViews)).getText().toString());
    }

    @Test
    public void theChannelSubjectsAreKeptForTheScreen() {
        tube("channel_subjects").put("music", "Music");
        post("P8", "CH4", "Notes");
        openRouter("P8");
        // After the sync the notify model keeps the subjects as a JSON string.
        waitFor(() -> "{\"music\":\"Music\"}".equals(RaldaLiaApp.notifyModel.getStringValue("channel_subjects")));
    }

    @Test
    public void aPostAloneInItsChannelOpensAgainFromTheKeptFile() {
        TubeRouter router = openLonePost("CH5", "Poetry channel", "P9", "Verses");
        View screen = router.getWindow().getDecorView();

        tap(router.findViewById(R.id.ImgClosePostViewer));
        waitFor(() -> findText(screen, "Verses") != null && router.findViewById(R.id.TxtPostViews) == null);
        tap(findText(screen, "Verses"));
        // A post alone in its channel has no related posts, yet reopening it still shows the kept
        // details with one view.
        assertEquals("1", ((TextView) router.findViewById(R.id.TxtPostViews)).getText().toString());
    }

    @Test
    public void aFailedRefreshShowsTheRefreshSignAgain() {
        TubeRouter router = openLonePost("CH4", "News channel", "P8", "Headlines");
        // The refresh sign on the full page pulls the post's details again when tapped.
        View sign = router.findViewById(R.id.TxtPostRefreshIntelSign);
        assertEquals(View.VISIBLE, sign.getVisibility());

        // The server no longer has the post, so the pull fails
        tube("posts").remove("P8");
        tap(sign);
        // waitFor is needed because the sign hides while the pull runs; after the failure it shows
        // again and the progress bar is invisible.
        waitFor(() -> sign.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, router.findViewById(R.id.ProgPostIntelRefresh).getVisibility());
    }

    // The router on the full page of the one post of a new channel, once its details are pulled
    static TubeRouter openLonePost(String channel, String name, String code, String text) {
        tube("channels").put(channel, Request.object("code", channel, "discussion", channel, "category", "channels",
                "text", name));
        post(code, channel, text);
        TubeRouter router = openRouter(code);
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, name) != null);
        tap(findText(screen, name));
        waitFor(() -> findText(screen, text) != null);
        tap(findText(screen, text));
        // A count of "1" marks that the details pull has finished before the router is handed
        // back.
        waitFor(() -> router.findViewById(R.id.TxtPostViews) != null
                && "1".equals(((TextView) router.findViewById(R.id.TxtPostViews)).getText().toString()));
        return router;
    }

    static void back(TubeRouter router) {
        // A full back press is a key down and a key up, then a second of looper time for the
        // screen change.
        router.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        router.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void routerBeforeTheAppStartsGoesToTheLauncher() {
        // The router is built with create() only, after startOver has cleared the app's
        // initialized flag, so it must hand off to the launcher and finish.
        TubeRouter early = Robolectric.buildActivity(TubeRouter.class).create().get();
        // A device throws unless onCreate reached the framework's, which sets this
        assertTrue(ReflectionHelpers.getField(early, "mCalled"));
        assertTrue(early.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backInAChannelReturnsToTheChannelsAndBackThereClosesTheRouter() {
        tube("channels").put("CH3", Request.object("code", "CH3", "discussion", "CH3", "category", "channels",
                "text", "Art channel"));
        post("P5", "CH3", "Colours");
        TubeRouter router = openRouter("P5");
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Art channel") != null);
        tap(findText(screen, "Art channel"));
        waitFor(() -> findText(screen, "Colours") != null);
        // A sync's new post shows in the open channel
        post("P7", "CH3", "Shapes");
        SyncService.requestSync(null);
        waitFor(() -> findText(screen, "Shapes") != null);

        // The first back returns to the channels list and clears the current channel; the second
        // one closes the router.
        back(router);
        waitFor(() -> findText(screen, "Art channel") != null);
        assertNull(TubeActivity.currentChannelId);
        back(router);
        assertTrue(router.isFinishing());
    }
}
