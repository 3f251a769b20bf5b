/*
 * Checks that a contact menu's compare action shows head-to-head stats. Both players sync one
 * result for a shared match: 3 correct and 15 points against 1 correct and 5 points. Contacts then
 * opens with the chess game name set. A row tagged with the rival's code is passed to the item
 * menu, and the compare item is run. The test waits for a VsStatsFragment with a view in the
 * contact frame, then expects one win for me and the list hidden.
 */
package quavotec.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.config.RaldaLiaApp;
import app.melsaro.GameFragmentBase;
import app.melsaro.GamesTestBase;
import ir.apgol.sidaassistant.R;

public class ContactsTest extends GamesTestBase {

    @Test
    public void comparingAContactShowsTheVersusStats() throws Exception {
        String match = match();
        send(mySession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=3&game_results[wrong]=0&game_results[points]=15");
        send(rivalSession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=1&game_results[wrong]=2&game_results[points]=5");
        // Static game name that the games code reads, set here as the games screens would set it.
        GameFragmentBase.currentGameName = "chess";
        // Contacts is opened from the games screens, after the app's start.
        RaldaLiaApp.getApp().initApp();
        Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
        // createItemMenu takes the contact from the row's tag.
        View row = new View(contacts);
        row.setTag(rival);

        contacts.createItemMenu(row).getMenu().performIdentifierAction(R.id.cam_compare, 0);

        // Polls while letting time pass, because the fragment must be attached and have its view
        // before its fields can be read.
        waitWhileTimePasses(() -> {
            Fragment shown = contacts.getSupportFragmentManager().findFragmentById(R.id.FrmContactFragment);
            return shown instanceof Contacts.VsStatsFragment && shown.getView() != null;
        });
        View stats = contacts.getSupportFragmentManager().findFragmentById(R.id.FrmContactFragment).getView();
        assertEquals("1", ((TextView) stats.findViewById(R.id.TxtMyWins)).getText().toString());
        // The list is made invisible rather than gone while the stats show.
        assertEquals(View.INVISIBLE, contacts.contactsList.getVisibility());
    }
}
