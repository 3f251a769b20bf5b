/*
 * Opens the main activity through SidaSteps and checks four things. The bottom tabs must swap the
 * fragment in nav_host_fragment, and the home buttons must start the expected activity or web
 * page. The about dialog must copy an id to the clipboard. Starting the pusher must go straight in
 * with no saved profile, but offer a chooser once one exists. Started intents are read back one at
 * a time through started().
 */
package telbeno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ir.apgol.sidaassistant.R;
import raldalia.activities.Registeration;
import telbeno.ui.home.HomeFragment;
import telbeno.ui.profiles.ProfilesFragment;
import telbeno.ui.suggestions.SuggestionsFragment;
import telvorix.activities.ActivitySidaPointsPusher;
import testing.AppTest;

/**
 * The main screen's tabs and the home tab's buttons.
 */
public class MainActivityTest extends AppTest {

    private MainActivity open() {
        return SidaSteps.openMain().get();
    }

    /**
     * Idles first, so any pending fragment transaction is committed before the fragment manager is
     * asked which fragment fills the host.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void tabsShowHomeProfilesAndMessages() {
        MainActivity main = open();
        assertTrue(shown(main) instanceof HomeFragment);
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_profiles);
        assertTrue(shown(main) instanceof ProfilesFragment);
        tabs.setSelectedItemId(R.id.navigation_suggestions);
        assertTrue(shown(main) instanceof SuggestionsFragment);
    }

    @Test
    public void homeButtonsOpenTheirScreensAndPages() {
        MainActivity main = open();
        main.findViewById(R.id.btnSettings).performClick();
        // Each started() call takes the next queued intent, so the clicks and checks must stay in
        // this order.
        assertEquals(DataSettingsActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.btnLoginSignup).performClick();
        assertEquals(Registeration.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.btnGuide).performClick();
        assertEquals("https://dl.acme.example/sida_intro.htm", started(main).getDataString());

        // a download offers the direct file and the store page
        main.findViewById(R.id.btnDownloadKE).performClick();
        // In the download dialog, item 1 is the store page and item 0 is the direct file link.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(started(main).getDataString().startsWith("https://myket.ir/app/ir.acme.karbargebtedaei"));
        main.findViewById(R.id.btnDownloadFaoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("https://dl.acme.example/faoto.apk", started(main).getDataString());
    }

    @Test
    public void aboutLinksCopyTheirId() {
        MainActivity main = open();
        main.findViewById(R.id.btnAbout).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.img_apgol_telegram_logo).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The Telegram logo copies the plain id, not a link.
        assertEquals("sida_assistant", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void startOffersTheSavedProfilesOnceThereAreAny() {
        MainActivity main = open();
        main.findViewById(R.id.btnStartPusher).performClick();
        Intent first = started(main);
        assertEquals(ActivitySidaPointsPusher.class.getName(), first.getComponent().getClassName());
        // With no saved profile the pusher starts at once and carries no saved_profile extra.
        assertNull(first.getStringExtra("saved_profile"));

        ActivitySidaPointsPusher.saveProfile("1234567890", "{\"nid\":\"1234567890\",\"name\":\"Sara Ahmadi\"}");
        main.findViewById(R.id.btnStartPusher).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Once a profile is saved, the start button opens a chooser whose rows read national id,
        // dash, name; picking one passes the id on.
        assertEquals("1234567890 - Sara Ahmadi", chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        assertEquals("1234567890", started(main).getStringExtra("saved_profile"));
    }

    /**
     * Idles the main looper so that a start posted by the click has happened, then takes the next
     * started intent. getNextStartedActivity removes that intent from the queue.
     */
    private static Intent started(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }
}
