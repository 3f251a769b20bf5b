/*
 * Tests the tournament screen of HostActivity. tournament() writes a tournament record into the
 * server store, and open() waits for its row in the list by title, clicks it, and returns the
 * detail holder. The tests cover signing up, playing and pushing a score, and the scores shown for
 * a won match. The device keeps each tournament's played matches in a file keyed by the tournament
 * code, written with HostActivity.writeMatchFile and read with MatchSync.loadMatchFile.
 */
package app.melsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import app.matches.MatchSync;
import ir.apgol.sidaassistant.R;

public class TournamentTest extends GamesTestBase {

    /** A tournament on the server, open for sign-up since 2000 and started at start; its code. */
    private String tournament(String start) {
        // nanoTime keeps codes apart between calls, and the title "Cup " + code is what open()
        // looks for.
        String code = "t" + System.nanoTime();
        Map<String, Object> tournament = new LinkedHashMap<>();
        // Every value is a string. Sign-up is open from 2000-01-01 and the tournament finishes
        // 2999-12-31, so start decides the case: "2999-01-01" has not started yet, while
        // "2000-01-01" has.
        for (String[] field : new String[][]{{"code", code}, {"title", "Cup " + code}, {"type", "gold"}, {"visible", "1"},
                {"text", "A cup"}, {"signup", "2000-01-01"}, {"start", start}, {"finish", "2999-12-31"},
                {"signup_time", "00:00"}, {"start_time", "00:00"}, {"finish_time", "00:00"}, {"matches", "1"}, {"game", "chess"}}) {
            tournament.put(field[0], field[1]);
        }
        server.store().global("tournaments").put(code, tournament);
        return code;
    }

    private static View open(HostActivity host, String code) {
        LinearLayout list = host.findViewById(R.id.lin_tournaments_list);
        // A one-element array lets the lambda hand back the row; if several rows match, the last
        // one wins.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.TxtTournamentTitle);
                if (title != null && title.getText().toString().equals("Cup " + code)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        return host.findViewById(R.id.lin_tournament_view_holder);
    }

    @Test
    public void signingUpKeepsTheTournamentFile() {
        // The start lies in the future, so sign-up is enabled.
        String code = tournament("2999-01-01");
        HostActivity host = openHost("tournaments").get();
        View view = open(host, code);
        Button signUp = view.findViewById(R.id.BtnTournamentSignup);
        assertTrue(signUp.isEnabled());
        signUp.performClick();

        // A successful sign-up leaves a local match file for the code, me among the server's
        // signups for it, and the button reading already signed up.
        waitFor(() -> MatchSync.loadMatchFile(code) != null);
        assertTrue(((Map<?, ?>) server.store().global("tournament_signups").get(code)).containsKey(me));
        Button again = host.findViewById(R.id.BtnTournamentSignup);
        assertEquals(host.getString(R.string.str_already_signed_up), again.getText().toString());
    }

    @Test
    public void aPlayedMatchIsSavedAndTheScorePushed() {
        String code = tournament("2000-01-01");
        Map<String, Object> signedUp = new LinkedHashMap<>();
        signedUp.put(me, 0);
        server.store().global("tournament_signups").put(code, signedUp);
        HostActivity.writeMatchFile(code, new JSONObject());
        HostActivity host = openHost("tournaments").get();
        open(host, code);

        host.findViewById(R.id.BtnTournamentStartGame).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button of the start dialog leads into the game screen.
        waitFor(() -> host.getScreen() instanceof HostActivity.GameScreen);
        host.findViewById(R.id.btnStartSingleGame).performClick();

        // After one game the file holds a single entry keyed by the played match, with its correct
        // count, and the start button turns into push results.
        JSONObject file = MatchSync.loadMatchFile(code);
        assertEquals(1, file.length());
        assertTrue(file.optJSONObject(file.keys().next()).has("correct"));
        Button push = host.findViewById(R.id.BtnTournamentStartGame);
        assertEquals(host.getString(R.string.str_push_results), push.getText().toString());
        push.performClick();

        // Pushing marks the file with pushed_to_server and puts my result in the server
        // tournament's results.
        waitFor(() -> MatchSync.loadMatchFile(code).has("pushed_to_server"));
        Map<?, ?> results = (Map<?, ?>) ((Map<?, ?>) server.store().global("tournaments").get(code)).get("results");
        assertNotNull(results.get(me));
    }

    @Test
    public void aWonMatchScoresItsAnswersAndTheWin() throws Exception {
        String match = match();
        // My result is 3 correct, 1 wrong and 15 points against the rival's 1 correct, 2 wrong and
        // 5 points, and the match file holds the same figures as mine.
        send(mySession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=3&game_results[wrong]=1&game_results[points]=15");
        send(rivalSession, "Matches/sync/mid:" + match, "game_results[count]=1&game_results[correct]=1&game_results[wrong]=2&game_results[points]=5");
        keep(match);
        String code = tournament("2000-01-01");
        HostActivity.writeMatchFile(code, new JSONObject().put(match, new JSONObject().put("correct", 3).put("wrong", 1).put("points", 15)));
        HostActivity host = openHost("tournaments").get();
        open(host, code);

        LinearLayout rows = host.findViewById(R.id.lin_matches_details_holder);
        View first = rows.getChildAt(0);
        // The first detail row shows 15 for corrects, -2 for wrongs and 200 for the win, and the
        // second row totals them: 15 - 2 + 200 = 213.
        assertEquals("15", ((TextView) first.findViewById(R.id.TxtTournamentDetailCorrects)).getText().toString());
        assertEquals("-2", ((TextView) first.findViewById(R.id.TxtTournamentDetailWrongs)).getText().toString());
        assertEquals("200", ((TextView) first.findViewById(R.id.TxtTournamentDetailWin)).getText().toString());
        assertEquals("213", ((TextView) rows.getChildAt(1).findViewById(R.id.TxtTournamentDetailTotal)).getText().toString());
    }
}
