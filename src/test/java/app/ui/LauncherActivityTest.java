/*
 * Tests the app's start flow through LauncherActivity, Registeration, the test server and
 * MainActivity. checkPhone submits PHONE and confirms the dialog. askForCode then confirms the
 * server's "code sent" answer and checks that the OTP screen and a server OTP exist. enterCode and
 * clickOk submit a code and dismiss the resulting dialog. A right code makes registration restart
 * through the launcher. assertLandsOnMainScreen follows that launcher intent to MainActivity and
 * checks its three tabs, and the sync variant also runs the SyncService the launcher started until
 * a server setting reaches the local data model.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.config.RaldaLiaApp;
import app.sida.ui.AppStorage;
import ir.apgol.sidaassistant.R;
import raldalia.SyncService;
import raldalia.activities.Registeration;
import telbeno.MainActivity;
import testing.AppTest;

/**
 * The program's start: the intro, registration by phone and one-time code, and the way to the
 * main screen.
 */
public class LauncherActivityTest extends AppTest {

    /**
     * The server keeps the one-time code by this number, so server.store().otp(PHONE) reads the
     * code the app was sent.
     */
    private static final String PHONE = "9123456789";

    @Test
    public void firstStartShowsIntroThatOpensRegistration() {
        // With no login kept, the first launch shows the intro, whose register button is found by
        // position.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        findRegisterButton(launcher).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Registeration.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself, so going back does not return to the intro.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedAndRightCodeLandsOnMainScreen() {
        Registeration registration = askForCode();

        enterCode(registration, "00000");
        clickOk();
        // A refused code leaves logFilePath null and keeps the registration screen open; the right
        // code below turns it into "1".
        assertNull(AppStorage.logFilePath());
        assertFalse(registration.isFinishing());

        enterCode(registration, server.store().otp(PHONE));
        clickOk();
        assertEquals("1", AppStorage.logFilePath());
        // After login, registration starts the launcher again instead of opening the main screen
        // itself.
        Intent launcherIntent = shadowOf(registration).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcherIntent.getComponent().getClassName());

        assertLandsOnMainScreen(launcherIntent);
    }

    @Test
    public void startWhenLoggedInGoesStraightToMainScreenAndSyncs() {
        // This server setting is the marker the sync must copy into the local data model.
        server.store().global("extra_settings").put("sida_assistant_settings_alarm_messages", "Hi|Welcome|");
        Registeration registration = askForCode();
        enterCode(registration, server.store().otp(PHONE));
        clickOk();
        Intent launcherIntent = shadowOf(registration).getNextStartedActivity();
        // the restart the login asks for syncs already
        assertLandsOnMainScreenAndSyncs(launcherIntent);
        // a new process: nothing initialised, the login kept in files
        startOver();

        assertLandsOnMainScreenAndSyncs(launcherIntent);
    }

    /**
     * Checks the landing first, because the launcher starts the sync service on the way;
     * Robolectric only records started services, so the test builds the service from the recorded
     * intent and runs startCommand itself.
     */
    private static void assertLandsOnMainScreenAndSyncs(Intent launcherIntent) {
        assertLandsOnMainScreen(launcherIntent);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor(() -> "Hi|Welcome|".equals(RaldaLiaApp.dataModel.getStringValue("sida_assistant_settings_alarm_messages")));
    }

    @Test
    public void updateAskedByTheServerIsShownUntilTheAppIsUpdated() {
        // The update flag is on only while the phone check runs, then removed; the later dialog
        // after startOver therefore comes from what the app kept, not from the server asking
        // again.
        server.store().global("settings").put("android_update", "on");
        // The expected title comes from the string resources; checkPhone's activity is used only
        // to read it.
        String title = checkPhone().getString(R.string.str_check_app_version);
        server.store().global("settings").remove("android_update");
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The update dialog cannot be dismissed, so it stays until the app is updated.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        startOver();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button opens the app's direct download address as the data of a started
        // activity.
        assertEquals(RaldaLiaApp.directDownloadUrl, shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void syncStoresServerSettings() {
        server.store().global("settings").put("android_sync_interval", "30");
        server.store().global("extra_settings").put("sida_assistant_settings_alarm_messages", "Hi|Welcome|");
        // Setting up the launcher brings up the app's state; the cache tables are then created
        // before the sync writes into them.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        RaldaLiaApp.dataModel.createCacheTables();

        raldalia.SyncService.requestSync(null);

        waitFor(() -> "Hi|Welcome|".equals(RaldaLiaApp.dataModel.getStringValue("sida_assistant_settings_alarm_messages")));
        assertEquals("30", RaldaLiaApp.dataModel.getStringValue("android_sync_interval"));
    }

    /**
     * Returns the first Button among the direct children of the content view's first child, or
     * null if there is none.
     */
    private static Button findRegisterButton(Activity launcher) {
        android.view.ViewGroup root = (android.view.ViewGroup)
                ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof Button)
                return (Button) root.getChildAt(i);
        return null;
    }

    /**
     * Confirms the server's "code sent" dialog, then requires the OTP field to be shown and the
     * server to hold a code for PHONE.
     */
    private Registeration askForCode() {
        Registeration registration = checkPhone();
        clickOk();
        assertNotNull(registration.findViewById(R.id.EdtTxt_OtpAccept));
        assertNotNull(server.store().otp(PHONE));
        return registration;
    }

    /** Sends the phone number and waits for the server's answer in a dialog. */
    private static Registeration checkPhone() {
        Registeration registration = Robolectric.buildActivity(Registeration.class).setup().get();
        ((EditText) registration.findViewById(R.id.InpPhone_numb)).setText(PHONE);
        ((CheckBox) registration.findViewById(R.id.ChbxPrivacy)).performClick();
        registration.findViewById(R.id.BtnCheckNumber).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the first dialog confirms the number and sends it to the server.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the server's answer ("a code was sent") is confirmed before the code screen opens
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return registration;
    }

    private static void enterCode(Registeration registration, String code) {
        // The dialog shown before submitting is kept, so the wait ends when the server's answer
        // opens a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) registration.findViewById(R.id.EdtTxt_OtpAccept)).setText(code);
        registration.findViewById(R.id.BtnSendOTP).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper after the click lets the dialog's action run before the caller checks
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLandsOnMainScreen(Intent launcherIntent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
        // Five seconds of looper time let the launcher's delayed start of the next activity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        BottomNavigationView tabs = screen.findViewById(R.id.nav_view);
        // The main screen is expected to show three bottom tabs.
        assertEquals(3, tabs.getMenu().size());
    }
}
