/*
 * Exercises the main screen's profiles tab against the server store. It covers the credit and
 * registration fee shown, and quick registration, where the first profile is free and later ones
 * are paid from credit. It also covers the checks on a short national id or name, what a device
 * without credit gets back, running and deleting a saved profile, and opening the charge page then
 * showing the new credit. Tests call logInWith before openTab, and texts() reads the shown rows
 * back from linProfilesHolder.
 */
package telbeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static telbeno.SidaSteps.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ir.apgol.sidaassistant.R;
import raldalia.activities.Registeration;
import telvorix.activities.ActivitySidaPointsPusher;
import testing.AppTest;

/**
 * The profiles tab: the credit and fee, quick registration on the server, delete, run, charge.
 */
public class ProfilesTabTest extends AppTest {

    /**
     * The key under which the registration fee is synced; logInWith sets it to 10000.
     */
    private static final String FEE = ActivitySidaPointsPusher.REGISTRATION_FEE;

    /**
     * Kept so the charge test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openTab() {
        controller = openMain();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profiles);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Logs in with this credit and the fee synced from the server (its own, 10000 toman). */
    private String logInWith(long gold) {
        // Logs in with a fixed phone number, puts the credit into the user's account on the server
        // and syncs the fee value, all before the tab is opened.
        String user = logIn(server, "9121112233");
        server.store().user(user, "account").put("gold", gold);
        sync(FEE, "10000");
        return user;
    }

    /**
     * Collects the text of the view with this id from each row of the profiles list, skipping rows
     * that lack it. This lets the credit row and the profile rows be read separately and in list
     * order.
     */
    private static List<String> texts(MainActivity main, int id) {
        ViewGroup list = main.findViewById(R.id.linProfilesHolder);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null)
                texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /**
     * Opens the quick-registration dialog with the plus sign, fills in national id and name, and
     * presses OK. The outcome shows up later, so callers wait for it or read the next dialog.
     */
    private static void register(MainActivity main, String nid, String name) {
        main.findViewById(R.id.ImgPlusSign).performClick();
        ((EditText) dialog().findViewById(R.id.ETxtQuRegNid)).setText(nid);
        ((EditText) dialog().findViewById(R.id.ETxtQuRegName)).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registeringTakesTheFreeProfileThenPaysFromCredit() {
        String user = logInWith(25000);
        MainActivity main = openTab();
        assertEquals("25,000 Toman", texts(main, R.id.TxtCreditAmount).get(0));
        // The fee line shows the synced 10000, and the credit above it is grouped as 25,000.
        assertEquals("Profile registration fee : 10000 Toman ( 2 + New profile )", texts(main, R.id.TxtCreditValueExp).get(0));

        register(main, "1234567890", "Sara Ahmadi");
        waitFor(() -> texts(main, R.id.TxtProfileNid).contains("1234567890"));
        assertEquals("Sara Ahmadi", texts(main, R.id.TxtProfileTitle).get(0));
        // The first profile is free: the credit is still 25000.
        assertEquals(25000L, server.store().user(user, "account").get("gold"));

        register(main, "2234567890", "Reza Karimi");
        // The second profile is paid from credit: 25000 - 10000 = 15000, shown grouped as 15,000.
        waitFor(() -> texts(main, R.id.TxtCreditAmount).contains("15,000 Toman"));
        assertEquals(List.of("1234567890", "2234567890"), texts(main, R.id.TxtProfileNid));
        assertEquals(15000L, server.store().user(user, "account").get("gold"));
    }

    @Test
    public void quickRegisterAsksAgainForTooShortIdOrName() {
        logInWith(0);
        MainActivity main = openTab();
        register(main, "12345", "Sara Ahmadi");
        // A 5-digit id is rejected with the 10-digit message.
        assertEquals(main.getString(R.string.str_please_enter_nation_id_10_digits), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // OK on the message brings the form back after a short delay with the typed id kept, so
        // 300 ms of looper time are run before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("12345", ((EditText) dialog().findViewById(R.id.ETxtQuRegNid)).getText().toString());

        register(main, "1234567890", "Sara");
        // Sara has 4 characters, one short of the 5 a name needs, so nothing is saved.
        assertEquals(main.getString(R.string.str_name_must_be_at_least_5_chars), shadowOf(dialog()).getMessage());
        assertNull(ActivitySidaPointsPusher.readProfile("1234567890"));
    }

    @Test
    public void withoutCreditASecondProfileIsRefusedAndTheDevicesComesBack() {
        logInWith(0);
        MainActivity main = openTab();
        // With no credit, the first profile is still free.
        register(main, "1234567890", "Sara Ahmadi");
        waitFor(() -> ActivitySidaPointsPusher.readProfile("1234567890") != null);
        register(main, "2234567890", "Reza Karimi");
        String refused = main.getString(R.string.str_action_failed);
        // The second registration is refused; the dialog's title, message and Back button are
        // checked.
        waitFor(() -> refused.equals(String.valueOf(shadowOf(dialog()).getTitle())));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(main.getString(R.string.str_this_device_already_registered_a_profile)));
        assertEquals(main.getString(R.string.str_back), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(DialogInterface.BUTTON_NEUTRAL);
        // The local profile is deleted, then a new id is registered on the same device. The
        // device's earlier profile, 1234567890, comes back, and 2234567890 is not created.
        main.findViewById(R.id.ImgProfileDelete).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(ActivitySidaPointsPusher.readProfile("1234567890"));

        register(main, "2234567890", "Reza Karimi");
        waitFor(() -> ActivitySidaPointsPusher.readProfile("1234567890") != null);
        assertNull(ActivitySidaPointsPusher.readProfile("2234567890"));
        // The message asks the user to log in and pay for more profiles, and OK opens the
        // registration screen.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(main.getString(R.string.str_forMore_profile_login_and_pay)));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Registeration.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedProfileRunsOrIsDeleted() {
        // A profile saved locally appears without any login.
        ActivitySidaPointsPusher.saveProfile("1234567890", "{\"nid\":\"1234567890\",\"name\":\"Sara Ahmadi\"}");
        MainActivity main = openTab();
        assertEquals(List.of("Sara Ahmadi"), texts(main, R.id.TxtProfileTitle));
        main.findViewById(R.id.ImgProfileExecute).performClick();
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySidaPointsPusher.class.getName(), run.getComponent().getClassName());
        assertEquals("1234567890", run.getStringExtra("saved_profile"));

        main.findViewById(R.id.ImgProfileDelete).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(main, R.id.TxtProfileNid).isEmpty());
        // Delete also clears the current profile, not only its row.
        assertNull(ActivitySidaPointsPusher.getCurrentProfile());
    }

    @Test
    public void chargeOpensThePaymentPageAndShowsTheNewCredit() {
        String user = logInWith(0);
        MainActivity main = openTab();
        main.findViewById(R.id.btnChargeCredit).performClick();
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        String page = shadowOf(main).getNextStartedActivity().getDataString();
        // Item 1 of the charge dialog is a fixed 30000 amount. The page address carries the
        // amount, the app package and the user's id.
        assertTrue(page, page.endsWith("/user/credit/charge/remote/amount:30000/app_package:ir.apgol.sidaassistant/auc:"
                + user + "/ui:minimalhtml"));

        // paid on the payment page, back in the app
        server.store().user(user, "account").put("gold", 30000);
        // The credit is raised on the server as a payment would do, and pausing then resuming the
        // activity makes the tab show the new value.
        controller.pause().resume();
        waitFor(() -> texts(main, R.id.TxtCreditAmount).contains("30,000 Toman"));

        main.findViewById(R.id.btnChargeCredit).performClick();
        // Item 3 asks for an amount, and the 7000 typed in goes into the page address.
        shadowOf(dialog()).clickOnItem(3);
        findEditText(dialog()).setText("7000");
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("/amount:7000/"));
    }

    private static EditText findEditText(android.app.AlertDialog dialog) {
        // The amount field is found by searching the dialog's decor view for its first EditText
        // rather than by id.
        return (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its descendants in child order, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
