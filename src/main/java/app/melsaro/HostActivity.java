package app.melsaro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.MatchSync;
import app.matches.MatchUpdateCallback;
import app.paths.BaseApplication;
import app.paths.BaseResultComponent;
import app.paths.DeviceUtils;
import app.sida.ui.ItemDatabase;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The games host. It shows the screen its intent names under "screen" ("offers", "history" or
 * "tournaments"; the invites by default) for the game named by "GameName", polls the user's
 * invites while it runs, and plays the turns of matches and tournament matches. The game engine
 * is not part of the app: GameScreen stands in for it.
 */
public class HostActivity extends BaseResultComponent {

    // True while a match picked from an invite is being fetched
    public static boolean statusWaiting;
    // The dialog the host shows over the screens, or null
    public static Dialog activeDialog;
    // The match whose turn is about to be played
    public static JSONObject pendingGame;

    // A tournament code and a match code; each pair is set under both names by its callers
    public String tournamentId;
    public String tournamentCode;
    public String matchId;
    public String matchCode;
    // The key setFlag writes into the tournament file
    public String pushState;
    // The match openMatch waits for, and the count of matches the refresh is syncing
    public String openingMatch;
    public int pendingSyncs;
    public BroadcastReceiver matchReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RaldaLiaApp.initialized) {
            RaldaLiaApp.getApp().initApp();
        }
        BraviTraApp.subApp.initGames();
        BraviTraApp.subApp.refresh();
        if (getIntent().hasExtra("GameName")) {
            GameFragmentBase.currentGameName = getIntent().getStringExtra("GameName");
        }
        if (savedInstanceState == null) {
            String screen = getIntent().getStringExtra("screen");
            showScreen("history".equals(screen) ? new MatchesHistoryFragment()
                    : "tournaments".equals(screen) ? new Tournaments() : new FriendlyOffersFragment(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        matchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMatchSynced(intent.getStringExtra("match"), !intent.hasExtra("failed"));
            }
        };
        registerReceiver(matchReceiver, new IntentFilter(BraviTraApp.matchStore.getBroadcastAction()));
        BraviTraApp.currentUser.onStart();
    }

    @Override
    public void onPause() {
        BraviTraApp.currentUser.onStop();
        unregisterReceiver(matchReceiver);
        super.onPause();
    }

    // A stacked screen goes over the current one, which keeps its state, and Back removes it.
    public final void showScreen(Fragment fragment, boolean stacked) {
        if (stacked) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public final Fragment getScreen() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    // Invites need the server, so the contacts to invite are offered only online.
    public boolean canOpenContacts() {
        return DeviceUtils.isNetworkConnected();
    }

    public void onContactsUnavailable() {
        BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
    }

    /**
     * Fetches the match an accepted invite made. Once it is kept, it becomes a match of the
     * tournament being played, if any, and with start the players are shown and its turn begins.
     */
    public void openMatch(String code, boolean start) {
        statusWaiting = true;
        matchCode = code;
        openingMatch = start ? code : null;
        String url = InviteApi.buildJsonUrl("Matches/Sync/mid:" + code);
        ApiClientBase.createTaskWithCallback(new MatchUpdateCallback(this, code, url)).execute(url);
    }

    /**
     * Syncs every match of the game that has no result yet; false when there is none.
     */
    public boolean hasPendingMatches() {
        String game = GameFragmentBase.currentGameName;
        JSONObject matches = game == null ? null : BraviTraApp.matchStore.database.findByCode(null, "*",
                ItemDatabase.contentLike(game) + " AND " + ItemDatabase.categoryWhere("Matches"), null);
        String[] codes = JsonUtils.getKeys(matches);
        pendingSyncs = 0;
        for (int i = 0; codes != null && i < codes.length; i++) {
            if (JsonUtils.getObject(codes[i], matches).has("finish")) {
                continue;
            }
            String url = InviteApi.buildJsonUrl("Matches/Sync/mid:" + codes[i]);
            ApiClientBase.createTaskWithCallback(new MatchUpdateCallback(this, codes[i], url)).execute(url);
            pendingSyncs++;
        }
        return pendingSyncs > 0;
    }

    public final void onMatchSynced(String code, boolean kept) {
        Fragment screen = getScreen();
        if (kept && screen instanceof MatchesHistoryFragment) {
            ((MatchesHistoryFragment) screen).refreshMatch(code);
        }
        if (pendingSyncs > 0 && --pendingSyncs == 0 && screen instanceof MatchesHistoryFragment) {
            ((MatchesHistoryFragment) screen).refreshButton.clearAnimation();
            new RefreshButtonStyler((MatchesHistoryFragment) screen).run();
        }
        if (code != null && code.equals(matchCode)) {
            statusWaiting = false;
        }
        if (code == null || !code.equals(openingMatch)) {
            return;
        }
        openingMatch = null;
        statusWaiting = false;
        JSONObject match = BraviTraApp.matchStore.findMatch(code);
        if (match == null) {
            BaseApplication.showResourceToast(R.string.str_request_faild);
            return;
        }
        if (tournamentCode != null) {
            BaseApplication.savePreferenceString(code + "_TOURNAMENT_ID", tournamentCode);
            BaseApplication.savePreferenceLong(code + "_TOURNAMENT", DownloadItemBase.getCreateTime(match));
            matchId = code;
            saveResult(new JSONObject(), false);
            tournamentCode = null;
        }
        pendingGame = match;
        String p1 = JsonUtils.getString("p1", match);
        String p2 = JsonUtils.getString("p2", match);
        new VsDialogRunnable(this, code, JsonUtils.put(JsonUtils.put(new JSONObject(), p1, p1), p2, p2), match, true).run();
    }

    // Plays the turn of the match matchCode.
    public void startMatch() {
        pendingGame = null;
        showScreen(new GameScreen(), true);
    }

    // Plays the tournament match matchId that has no match on the server.
    public void startGame() {
        matchCode = null;
        showScreen(new GameScreen(), true);
    }

    // Plays the turn of the server match matchId of the tournament tournamentCode.
    public void resumeGame() {
        matchCode = matchId;
        tournamentId = tournamentCode;
        startMatch();
    }

    // An online tournament match is played against an invited opponent: the invites are shown,
    // and the match an invite makes joins the tournament tournamentCode.
    public void startOnlineGame(String code, boolean resume) {
        tournamentCode = code;
        showScreen(new FriendlyOffersFragment(), true);
    }

    /**
     * Shows the user's stats of a match; with save they become the result of the match matchCode
     * in the tournament tournamentId.
     */
    public void showMatchStats(String statsJson, boolean save) {
        JSONObject stats = JsonUtils.parseObject(statsJson);
        int correct = JsonUtils.getInt("correct", stats);
        int wrong = JsonUtils.getInt("wrong", stats);
        int points = JsonUtils.getInt("points", stats);
        if (save) {
            tournamentCode = tournamentId;
            matchId = matchCode;
            saveResult(JsonUtils.put(JsonUtils.put(JsonUtils.put(new JSONObject(), "correct", correct), "wrong", wrong), "points", points), false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_menu_view);
        builder.setTitle(R.string.str_status);
        builder.setMessage("Correct : " + correct + "\nWrong : " + wrong + "\nPoints : " + points);
        builder.setNegativeButton(R.string.str_close, new DismissDialogListener());
        activeDialog = builder.create();
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activeDialog = null;
            }
        });
        activeDialog.show();
    }

    /**
     * Puts result under matchId in the file of the tournament tournamentCode. A final result
     * leaves the game screen for the tournament, shown again with it.
     */
    public void saveResult(JSONObject result, boolean done) {
        JSONObject file = MatchSync.loadMatchFile(tournamentCode);
        writeMatchFile(tournamentCode, JsonUtils.put(file == null ? new JSONObject() : file, matchId, result));
        if (done && getScreen() instanceof GameScreen) {
            getSupportFragmentManager().popBackStackImmediate();
            if (getScreen() instanceof TournamentFragment) {
                ((TournamentFragment) getScreen()).showTournament(((TournamentFragment) getScreen()).tournamentJson);
            }
        }
    }

    // Puts value under pushState in the file of the tournament tournamentId.
    public void setFlag(String value, boolean save) {
        JSONObject file = MatchSync.loadMatchFile(tournamentId);
        if (file != null && save) {
            writeMatchFile(tournamentId, JsonUtils.put(file, pushState, value));
        }
    }

    public static void writeMatchFile(String code, JSONObject content) {
        byte[] encrypted = JsonUtils.encrypt(RaldaLiaApp.getApp().padKey(DeviceUtils.lastCachedText), content.toString().getBytes());
        StorageHelper.writeFilesDirBytes(code + ".xti", encrypted);
    }

    /**
     * The end of a turn, with the stand-in's result. A match turn's result is kept under the match
     * until the matches history, shown next, sends it; a tournament match without a server match
     * gets it in the tournament file.
     */
    public final void endTurn(int count, int correct, int wrong, int points) {
        if (matchCode == null) {
            saveResult(JsonUtils.put(JsonUtils.put(JsonUtils.put(new JSONObject(), "correct", correct), "wrong", wrong), "points", points), true);
            return;
        }
        BaseApplication.savePreferenceInt(matchCode + "_COUNTS", count);
        BaseApplication.savePreferenceInt(matchCode + "_CORRECTS", correct);
        BaseApplication.savePreferenceInt(matchCode + "_WRONGS", wrong);
        BaseApplication.savePreferenceInt(matchCode + "_POINTS", points);
        if (BaseApplication.preferences.getInt(matchCode + "_BURNED", -1) < 0) {
            BaseApplication.savePreferenceInt(matchCode + "_BURNED", 0);
        }
        matchCode = null;
        getSupportFragmentManager().popBackStackImmediate();
        if (getScreen() instanceof MatchesHistoryFragment) {
            MatchesHistoryFragment history = (MatchesHistoryFragment) getScreen();
            history.loadMatches(history.completedLayout, false);
            history.loadMatches(history.notCompletedLayout, false);
        } else {
            showScreen(new MatchesHistoryFragment(), true);
        }
    }

    public static class Tournaments extends TournamentFragment {
    }

    /**
     * Stands in for the game engine, which is not part of the app: the start button ends the
     * turn at once with one question and no answer.
     */
    public static class GameScreen extends GameProgressScreen {

        @Override
        public void onLayoutInflated() {
            findViewByIdCompat(R.id.btnStartSingleGame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HostActivity) getHostActivity()).endTurn(1, 0, 0, 0);
                }
            });
        }

        @Override
        public void onGameStateUpdated(JSONObject stats) {
            ((android.widget.TextView) findViewByIdCompat(R.id.txt_action_progress_count)).setText(JsonUtils.getString("count", stats));
            ((android.widget.TextView) findViewByIdCompat(R.id.txt_action_progress_corrects)).setText(JsonUtils.getString("correct", stats));
            ((android.widget.TextView) findViewByIdCompat(R.id.txt_action_progress_wrongs)).setText(JsonUtils.getString("wrong", stats));
            ((android.widget.TextView) findViewByIdCompat(R.id.txt_action_progress_points)).setText(JsonUtils.getString("points", stats));
        }
    }
}
