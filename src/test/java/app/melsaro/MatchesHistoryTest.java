/*
 * Tests the match history screen of HostActivity, which lists open matches in linNotCompeted and
 * completed ones in linCompeted, with each row tagged by its match key. Every test starts from
 * match(), may post results for either player through send, opens the host on its "history"
 * screen, and waits for the tagged row. The tests cover playing a turn, the versus dialog behind
 * the opponent's picture, leaving out a kept match with no second player, and the refresh button's
 * sync.
 */
package app.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.matches.BraviTraApp;
import ir.apgol.sidaassistant.R;

public class MatchesHistoryTest extends GamesTestBase {

    @Test
    public void aPlayedTurnIsSentAndTheMatchMovesToCompleted() throws Exception {
        String match = match();
        // Only the rival has a result, so the match is still open on my side.
        send(rivalSession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=2&game_results[wrong]=0&game_results[points]=10");
        HostActivity host = openHost("history").get();
        LinearLayout open = host.findViewById(R.id.linNotCompeted);
        waitFor(() -> open.findViewWithTag(match) != null);

        open.findViewWithTag(match).performClick();
        waitFor(() -> host.getScreen() instanceof HostActivity.GameScreen);
        // Playing the single game sends my turn. The server then records my count and finishes the
        // match with the rival as winner, and the host goes back to history, now listing the match
        // as completed.
        host.findViewById(R.id.btnStartSingleGame).performClick();

        waitFor(() -> serverRecord("matches", match).containsKey("finish"));
        assertEquals(1, ((Map<?, ?>) serverRecord("matches", match).get(me)).get("count"));
        assertEquals(rival, serverRecord("matches", match).get("winner"));
        waitFor(() -> host.getScreen() instanceof MatchesHistoryFragment
                && ((MatchesHistoryFragment) host.getScreen()).completedLayout.findViewWithTag(match) != null);
        // The device's copy of the match gains my result as well.
        assertTrue(BraviTraApp.matchStore.findMatch(match).has(me));
    }

    @Test
    public void theOpponentsPictureShowsTheVersusStats() throws Exception {
        String match = match();
        // With both results posted, keep refreshes the device's copy, so the match shows under
        // completed.
        send(mySession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=3&game_results[wrong]=0&game_results[points]=15");
        send(rivalSession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=1&game_results[wrong]=2&game_results[points]=5");
        keep(match);
        HostActivity host = openHost("history").get();
        LinearLayout completed = host.findViewById(R.id.linCompeted);
        waitFor(() -> completed.findViewWithTag(match) != null);

        // The picture inside inc_vs_p2, the rival's side of the row, opens the versus dialog.
        completed.findViewWithTag(match).findViewById(R.id.inc_vs_p2).findViewById(R.id.ImgUserProfile).performClick();
        // Waits for an AlertDialog that has TxtMyWins, so a different dialog shown first doesn't
        // pass the check.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.TxtMyWins) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The single completed match counts as one win on both the wins text and the state line.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.TxtMyWins)).getText().toString());
        assertEquals("1 " + host.getString(R.string.str_game_are_winning), ((TextView) dialog.findViewById(R.id.TxtVsState)).getText().toString());

        // Its invite button asks the rival to play again.
        dialog.findViewById(R.id.btnSendGameInvite).performClick();
        // The invite made by match() was recalled and carries execute, so only the new invite sent
        // from the dialog lacks it.
        waitFor(() -> {
            for (Object invite : server.store().global("invites").values()) {
                if (me.equals(((Map<?, ?>) invite).get("writer")) && !((Map<?, ?>) invite).containsKey("execute")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aKeptMatchWithoutItsSecondPlayerIsLeftOut() throws Exception {
        String match = match();
        // A kept match with only p1; the open list must still show just the real match.
        BraviTraApp.matchStore.saveMatch("m" + rival, new JSONObject().put("game", "chess").put("mode", "single").put("p1", rival));
        HostActivity host = openHost("history").get();
        LinearLayout open = host.findViewById(R.id.linNotCompeted);
        waitFor(() -> open.findViewWithTag(match) != null);
        assertEquals(1, open.getChildCount());
    }

    @Test
    public void refreshSyncsTheMatchesWithoutAResult() throws Exception {
        String match = match();
        send(rivalSession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=2&game_results[wrong]=0&game_results[points]=10");
        HostActivity host = openHost("history").get();
        waitFor(() -> host.getScreen() instanceof MatchesHistoryFragment);
        ImageView refresh = host.findViewById(R.id.imgRefreshHistory);

        refresh.performClick();
        // The refresh animation starts within the click and is cleared once the sync that brings
        // in the rival's result has finished.
        assertNotNull(refresh.getAnimation());
        waitFor(() -> BraviTraApp.matchStore.findMatch(match).has(rival));
        waitFor(() -> refresh.getAnimation() == null);
    }
}
