/*
 * Tests the LMS router screen, BraviTraLMSRouter, against the items stored on the test server.
 * lms(kind) returns a live map under the server's global "lms" items, created on first use, so a
 * test seeds courses, sets, lessons and subjects before the app syncs and afterwards reads back
 * what the screen sent. logIn sets up a session user, and openScreen clears the static navigation
 * state, syncs, and builds the activity once the course subjects have arrived. findText finds
 * views by their text, and pickPoster answers the gallery picker with a small temporary file. The
 * tests cover browsing and going back, making and editing a course, adding a set and a lesson, the
 * purchase dialog of a paid file, and which priced items the user may open.
 */
package app.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.PostListFragment;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.storage.StorageHelper;
import bravitra.routers.BraviTraLMSRouter;
import ir.apgol.sidaassistant.R;
import raldalia.SyncService;
import server.Request;
import testing.AppTest;
import testing.Gallery;

public class LmsScreenTest extends AppTest {

    // The server's LMS items of this kind (courses, sets, lessons, course_subjects)
    @SuppressWarnings("unchecked")
    static Map<String, Object> lms(String kind) {
        // computeIfAbsent creates the module and kind maps on first use; LinkedHashMap keeps
        // insertion order, which the course test relies on to find the new course by its index.
        Map<String, Object> module = (Map<String, Object>) server.store().global("items")
                .computeIfAbsent("lms", k -> new LinkedHashMap<String, Object>());
        return (Map<String, Object>) module.computeIfAbsent(kind, k -> new LinkedHashMap<String, Object>());
    }

    static Map<String, Object> course(String code, String title, String writer) {
        // The code is also used as the course's discussion, and every course goes under the
        // "courses" category.
        return Request.object("code", code, "discussion", code, "category", "courses", "title", title, "writer", writer);
    }

    // The first view under root showing this text
    public static View findText(View root, String text) {
        // Searches depth first, root before children, and matches a substring; for example "Math"
        // also matches a view showing "Mathematics". Returns null when no view matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static ActivityController<BraviTraLMSRouter> openScreen() {
        // The screen opens on the course list, not where an earlier test left it
        LmsRouterActivity.setCurrentCid(null);
        PostListFragment.currentSid = null;
        // The app is initialised and synced before the activity is built, and the wait holds until
        // the course subjects are in, which the screen needs before it shows.
        RaldaLiaApp.getApp().initApp();
        SyncService.requestSync(null);
        waitFor(() -> RaldaLiaApp.searchModel.getCourseSubjectsData() != null);
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(BraviTraLMSRouter.class).setup();
    }

    // Logs a new user in: the server's session cookie, and the app's user code
    public static String logIn() {
        String user = server.store().newUser("9121234567");
        // The cookie makes the server see the user's session, and userCode lets the app know the
        // user as the writer of the courses it owns.
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + server.store().newSession(user, new LinkedHashMap<>());
        RaldaLiaApp.profileModel.userCode = user;
        return user;
    }

    @Test
    public void theScreenListsTheCoursesAndACourseShowsTheLessonsPulledForIt() {
        lms("course_subjects").put("math", "Math");
        lms("courses").put("C1", course("C1", "Algebra", "100900"));
        BraviTraLMSRouter router = openScreen().get();
        waitFor(() -> findText(router.getWindow().getDecorView(), "Algebra") != null);

        // This lesson reaches the app only through the course's lesson list
        lms("lessons").put("L1", Request.object("code", "L1", "discussion", "C1", "category", "C1", "course", "C1",
                "input_type_lesson", 1, "text", "Solving equations"));
        findText(router.getWindow().getDecorView(), "Algebra").performClick();
        waitFor(() -> findText(router.getWindow().getDecorView(), "Solving equations") != null);
        // Inside a course viewMode is 2; on the course list it is 1, as checked after going back.
        assertEquals(2, LmsFragmentBase.viewMode);
        // A stored pull time above zero shows that the course's lessons were asked for.
        waitFor(() -> BaseApplication.preferences.getLong("C1_C1_PULL", 0) > 0);

        // Going back leaves the course: the view mode returns to the list and the current course
        // id is cleared.
        router.onBackPressed();
        assertEquals(1, LmsFragmentBase.viewMode);
        assertNull(LmsRouterActivity.currentCid);
        assertNotNull(findText(router.getWindow().getDecorView(), "Algebra"));
    }

    static void pickPoster(BraviTraLMSRouter router, int button) {
        // The picked picture is a temporary file holding the three bytes "PNG", which the course
        // test reads back from the server.
        try {
            Gallery.picture = File.createTempFile("poster", ".png");
            Files.write(Gallery.picture.toPath(), "PNG".getBytes());
        } catch (IOException e) {
            // An IOException becomes a test failure.
            throw new AssertionError(e);
        }
        // Registers the Gallery provider under the authority "gallery", which the content URI
        // below points to.
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        // The read permission is granted first so that the button goes on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        router.findViewById(button).performClick();
        // Answers the picker the button started with RESULT_OK and the gallery item's URI, as a
        // real gallery would.
        shadowOf(router).receiveResult(shadowOf(router).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/1")));
    }

    @Test
    public void onAFreshInstallTheScreenShowsOnceTheSubjectsArrive() {
        lms("course_subjects").put("math", "Math");
        lms("class_subjects").put("c7", "Seventh grade");
        // Unlike openScreen, no sync is requested and the activity is built at once, as on a fresh
        // install.
        RaldaLiaApp.getApp().initApp();
        BraviTraLMSRouter router = Robolectric.buildActivity(BraviTraLMSRouter.class).setup().get();
        // Right after setup the subjects are not there yet, so the router's container stays
        // hidden.
        assertEquals(View.INVISIBLE, router.routerContainer.getVisibility());

        waitFor(() -> RaldaLiaApp.searchModel.getCourseSubjectsData() != null);
        // Gives the screen a second to react to the arrived subjects before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, router.routerContainer.getVisibility());
        assertTrue(router.getCurrentFragment() instanceof LmsFragmentBase);
        // The class subjects are kept where they are read back, so they are not asked for again
        assertEquals("{\"c7\":\"Seventh grade\"}",
                StorageHelper.readTextFile(StorageHelper.storageDir + "/classes_subjects.xml"));
        assertEquals("Seventh grade", RaldaLiaApp.searchModel.classSubjects.optString("c7"));
    }

    @Test
    public void aTutorMakesACourseWithItsSubjects() {
        lms("course_subjects").put("math", "Math");
        // Codes that equal list positions, picked out of order
        lms("course_subjects").put("1", "Art");
        lms("course_subjects").put("0", "Sport");
        String user = logIn();
        // The count before sending; in insertion order the new course then sits at this index.
        int courses = lms("courses").size();
        BraviTraLMSRouter router = openScreen().get();
        View screen = router.getWindow().getDecorView();
        String newCourse = BaseApplication.getStringOrEmpty(R.string.lms_new_course);
        waitFor(() -> findText(screen, newCourse) != null);
        findText(screen, newCourse).performClick();
        waitFor(() -> router.findViewById(R.id.BtnSendCourse) != null);

        // Sending with no subject is refused
        router.findViewById(R.id.BtnSendCourse).performClick();
        // The refused send leaves the server's course count unchanged.
        assertEquals(courses, lms("courses").size());

        router.findViewById(R.id.BtnSendCourseSelectSubjects).performClick();
        AlertDialog subjects = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = subjects.getListView();
        // Each subject is picked by its label, not by position, so "Art" and "Sport" are found
        // wherever they are listed.
        for (String label : new String[]{"Math", "Art", "Sport"})
            for (int i = 0; i < list.getCount(); i++)
                if (label.equals(list.getAdapter().getItem(i).toString()))
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        subjects.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so the chosen subjects are taken in before the title is
        // set.
        waitFor(() -> !subjects.isShowing());
        ((EditText) router.findViewById(R.id.EtxtSendCourseTitle)).setText("Geometry");
        pickPoster(router, R.id.BtnSendCourseSelectPoster);
        router.findViewById(R.id.BtnSendCourse).performClick();
        // The send is done once the form is gone and the course list shows the new title.
        waitFor(() -> router.findViewById(R.id.BtnSendCourse) == null && findText(screen, "Geometry") != null);

        @SuppressWarnings("unchecked")
        Map<String, Object> course = (Map<String, Object>) lms("courses").values().toArray()[courses];
        assertEquals(user, course.get("writer"));
        // Each chosen subject is stored by its code with the value 1, so "1" and "0" arrive as
        // codes, not as list positions.
        assertEquals(Request.object("math", 1, "1", 1, "0", 1), course.get("subjects"));
        // The course's poster names a file on the server, whose bytes are what pickPoster wrote.
        assertEquals("PNG", new String(server.store().file((String) course.get("poster"))));
    }

    @Test
    public void aTutorEditsHisCourseAndTheHomeButtonStepsBack() {
        lms("course_subjects").put("math", "Math");
        String user = logIn();
        Map<String, Object> old = course("C9", "Old title", user);
        old.put("subjects", Request.object("math", 1));
        lms("courses").put("C9", old);
        BraviTraLMSRouter router = openScreen().get();
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Old title") != null);
        findText(screen, "Old title").performClick();
        // The edit button belongs to the opened course, whose writer is the logged-in user.
        findText(screen, BaseApplication.getStringOrEmpty(R.string.lms_edit)).performClick();
        waitFor(() -> router.findViewById(R.id.BtnSendCourse) != null);
        EditText title = router.findViewById(R.id.EtxtSendCourseTitle);
        // The edit form opens filled with the course's current title.
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");
        router.findViewById(R.id.BtnSendCourse).performClick();
        waitFor(() -> router.findViewById(R.id.BtnSendCourse) == null && findText(screen, "New title") != null);
        assertEquals("New title", ((Map<?, ?>) lms("courses").get("C9")).get("title"));

        // The home menu item steps back out of the course to the list, where viewMode is 1.
        router.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertEquals(1, LmsFragmentBase.viewMode);
    }

    @Test
    public void aTutorAddsASetInsideASetOfHisCourse() {
        String user = logIn();
        lms("courses").put("C2", course("C2", "Physics", user));
        lms("sets").put("S1", Request.object("code", "S1", "discussion", "C2", "category", "C2", "course", "C2",
                "parent", "C2", "input_type_set", 1, "title", "Mechanics", "writer", user));
        BraviTraLMSRouter router = openScreen().get();
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Physics") != null);
        findText(screen, "Physics").performClick();
        // Opens the set, so the new item is made inside it.
        findText(screen, "Mechanics").performClick();
        String newPost = BaseApplication.getStringOrEmpty(R.string.lms_new_lesson_or_set);
        findText(screen, newPost).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> router.findViewById(R.id.BtnSendSet) != null);
        ((EditText) router.findViewById(R.id.EtxtSendSetTitle)).setText("Statics");
        router.findViewById(R.id.BtnSendSet).performClick();
        waitFor(() -> router.findViewById(R.id.BtnSendSet) == null && findText(screen, "Statics") != null);

        // The set shown is preselected as the parent
        Map<?, ?> set = (Map<?, ?>) lms("sets").values().stream()
                .filter(item -> "Statics".equals(((Map<?, ?>) item).get("title"))).findFirst().get();
        assertEquals("S1", set.get("parent"));
        // The app's model counts one set under S1, the one just sent.
        assertEquals(1, RaldaLiaApp.searchModel.countSets("S1"));
    }

    @Test
    public void aTutorSendsALessonToHisCourse() {
        String user = logIn();
        lms("courses").put("C4", course("C4", "Chemistry", user));
        BraviTraLMSRouter router = openScreen().get();
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Chemistry") != null);
        findText(screen, "Chemistry").performClick();
        findText(screen, BaseApplication.getStringOrEmpty(R.string.lms_new_lesson_or_set)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> router.findViewById(R.id.EtxtSendMessageText) != null);
        ((EditText) router.findViewById(R.id.EtxtSendMessageText)).setText("Molecules are small");
        // Robolectric's TabHost leaves every tab's content shown; on a device only the first one is
        for (int tab : new int[]{R.id.tab2, R.id.tab3, R.id.tab4})
            router.findViewById(tab).setVisibility(View.GONE);
        router.findViewById(R.id.BtbSendLessonSave).performClick();
        waitFor(() -> router.findViewById(R.id.BtbSendLessonSave) == null && findText(screen, "Molecules are small") != null);

        // The lesson is found by its course, since its code is given by the server.
        Map<?, ?> lesson = (Map<?, ?>) lms("lessons").values().stream()
                .filter(item -> "C4".equals(((Map<?, ?>) item).get("course"))).findFirst().get();
        // The writer comes from the session, and the discussion is the course's code.
        assertEquals(user, lesson.get("writer"));
        assertEquals("C4", lesson.get("discussion"));
    }

    @Test
    public void aPaidLessonsFileOffersItsPurchaseUnderTheLessonsName() {
        logIn();
        lms("courses").put("C3", course("C3", "Math", "100900"));
        lms("lessons").put("L3", Request.object("code", "L3", "discussion", "C3", "category", "C3", "course", "C3",
                "input_type_lesson", 1, "text", "Fractions", "price", "150",
                "file", Request.object("L3_song.mp3", Request.object("type", "audio/mpeg"))));
        BraviTraLMSRouter router = openScreen().get();
        View screen = router.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Math") != null);
        findText(screen, "Math").performClick();
        waitFor(() -> findText(screen, "L3_song.mp3") != null);
        ((View) findText(screen, "L3_song.mp3").getParent().getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The purchase dialog names the lesson by its text with its price, "Fractions : 150", not
        // by the file name.
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Fractions : 150"));
    }

    @Test
    public void pricedItemsOpenOnlyToTheirBuyersAndWriters() {
        String user = logIn();
        // What the user bought, per module: the tube's purchases are kept apart from the LMS ones
        userItems(user, "lms").put("access", Request.object("C5", 1));
        userItems(user, "tube").put("access", Request.object("CH9", 1));
        userItems(user, "tube").put("channels", Request.object("CH9", Request.object("code", "CH9",
                "discussion", "CH9", "category", "channels", "title", "Music")));
        lms("courses").put("C5", Request.object("code", "C5", "discussion", "C5", "category", "courses", "price", "100"));
        lms("courses").put("C6", Request.object("code", "C6", "discussion", "C6", "category", "courses", "price", "100"));
        // C7's price is "0", so it opens without a purchase.
        lms("courses").put("C7", Request.object("code", "C7", "discussion", "C7", "category", "courses", "price", "0"));
        lms("courses").put("C8", Request.object("code", "C8", "discussion", "C8", "category", "courses", "price", "100",
                "writer", user));
        // L5 has its own price but lies in the bought course C5.
        lms("lessons").put("L5", Request.object("code", "L5", "discussion", "C5", "category", "C5", "price", "50",
                "input_type_lesson", 1));
        RaldaLiaApp.getApp().initApp();
        SyncService.requestSync(null);
        // Waits for both an LMS item and a tube item, so both modules have synced before the
        // checks.
        waitFor(() -> RaldaLiaApp.searchModel.getItem("L5") != null && RaldaLiaApp.notifyModel.getItem("CH9") != null);

        LmsSyncHandler lms = RaldaLiaApp.searchModel;
        lms.loadJson();
        // Open: C5 bought, L5 in the bought course, C7 free, C8 written by the user; closed: C6,
        // priced and not bought.
        assertTrue(lms.isValid(lms.getItem("C5")));
        assertTrue(lms.isValid(lms.getItem("L5")));
        assertFalse(lms.isValid(lms.getItem("C6")));
        assertTrue(lms.isValid(lms.getItem("C7")));
        assertTrue(lms.isValid(lms.getItem("C8")));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> userItems(String user, String prefix) {
        // Per-user items on the server, kept per module prefix and created on first use.
        return (Map<String, Object>) server.store().user(user, "items")
                .computeIfAbsent(prefix, k -> new LinkedHashMap<String, Object>());
    }
}
