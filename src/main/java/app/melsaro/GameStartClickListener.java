/*
 * Decides what a tap on a tournament's start control does. The tag is a JSON object keyed by match
 * id. The first entry not yet holding both 'correct' and 'wrong' is resumed, freshly started, or
 * saved as a zero result when its local copy is older than the push interval. When no such entry
 * exists and the scored entries reach the tournament's 'matches' count, results are pushed;
 * otherwise a dialog offers an online or offline game. Each play path first copies the tournament
 * code and game name into the host activity and GameFragmentBase.currentGameName.
 */
package app.melsaro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.json.JsonUtils;
import app.config.DownloadItemBase;
import app.matches.BraviTraApp;
import app.matches.PushScheduler;
import app.paths.BaseApplication;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class GameStartClickListener implements View.OnClickListener {
    /**
     * Supplies the selected tournament JSON and the host activity that each branch writes to.
     */
    public final TournamentFragment fragment;

    public GameStartClickListener(TournamentFragment tournamentFragment) {
        this.fragment = tournamentFragment;
    }

    @Override
    public final void onClick(View v) {
        JSONObject tournamentJson = (JSONObject) v.getTag();
        // A tag already flagged pushed_to_server only shows a toast; no game starts.
        if (tournamentJson.has("pushed_to_server")) {
            BaseApplication.showResourceToast(R.string.str_already_pushed_data);
            return;
        }
        String[] tournamentIds = JsonUtils.getKeys(tournamentJson);
        TournamentFragment fragment = this.fragment;
        if (tournamentIds != null) {
            for (int index = 0; index <= tournamentIds.length - 1; index++) {
                String matchId = tournamentIds[index];
                JSONObject result = JsonUtils.getObject(matchId, tournamentJson);
                // Null entries and entries holding both counts are skipped, so the loop acts on
                // the first unfinished match in key order.
                if (result == null || (result.has("correct") && result.has("wrong"))) {
                    continue;
                }
                String code = DownloadItemBase.getCode(fragment.tournamentJson);
                JSONObject chosenTitle = fragment.tournamentJson;
                GameFragmentBase.currentGameName = chosenTitle == null ? null : JsonUtils.getString("game", chosenTitle);
                fragment.getHostActivity().tournamentCode = code;
                fragment.getHostActivity().matchId = matchId;
                JSONObject localMatch = BraviTraApp.matchStore.findMatch(matchId);
                if (localMatch != null) {
                    long createTime = DownloadItemBase.getCreateTime(localMatch);
                    BraviTraApp.subApp.getClass();
                    int intervalMinutes = PushScheduler.getPushIntervalMinutes();
                    // A create time of -1 means unknown, and the match is resumed. Otherwise, with
                    // a 30 minute interval, a match created 2000 seconds ago exceeds 1800 seconds
                    // and is stored as 0 correct, 0 wrong, 0 points. The 60L factor keeps the
                    // product in long arithmetic.
                    if (createTime != -1L && StringUtils.nowSeconds() - createTime > intervalMinutes * 60L) {
                        JSONObject emptyResults = new JSONObject();
                        JSONObject corrects = JsonUtils.put(emptyResults, "correct", 0);
                        JSONObject scored = JsonUtils.put(corrects, "wrong", 0);
                        JSONObject scoredFully = JsonUtils.put(scored, "points", 0);
                        fragment.getHostActivity().saveResult(scoredFully, true);
                    } else {
                        // Resume the game
                        fragment.getHostActivity().resumeGame();
                    }
                } else {
                    // Fresh start
                    HostActivity host = fragment.getHostActivity();
                    // No local record for the match exists yet, so a new game starts with the ids
                    // set above.
                    host.startGame();
                }
                // Only one match is handled per tap.
                return;
            }
        }
        // All matches completed?
        if (tournamentIds != null) {
            int matchCount = tournamentIds.length;
            JSONObject tj = fragment.tournamentJson;
            // The push threshold defaults to 10 and is replaced only by a 'matches' value of 1 or
            // more. With matches=4, four scored entries trigger pushResults(), while a missing or
            // zero value still needs ten.
            int threshold = 10;
            if (tj != null) {
                int configuredCount = JsonUtils.getInt("matches", tj);
                if (configuredCount >= 1) {
                    threshold = configuredCount;
                }
            }
            if (matchCount >= threshold) {
                fragment.pushResults();
                return;
            }
        }
        // Reached when the keys are null, or when every entry is scored but there are fewer than
        // the threshold.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostContext());
        builder.setIcon(R.drawable.icon_gamecontroller);
        builder.setTitle(R.string.str_notice);
        builder.setMessage(R.string.str_witch_type_of_game_you_wanna_play);
        builder.setPositiveButton(R.string.str_online, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                String code = DownloadItemBase.getCode(fragment.tournamentJson);
                JSONObject chosenTitle = fragment.tournamentJson;
                GameFragmentBase.currentGameName = chosenTitle == null ? null : JsonUtils.getString("game", chosenTitle);
                fragment.getHostActivity().tournamentCode = code;
                fragment.getHostActivity().startOnlineGame(code, false);
            }
        });
        builder.setNeutralButton(R.string.str_offline, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                String offlineCode = DownloadItemBase.getCode(fragment.tournamentJson);
                JSONObject tProfileJson = fragment.tournamentJson;
                GameFragmentBase.currentGameName = tProfileJson == null ? null : JsonUtils.getString("game", tProfileJson);
                fragment.getHostActivity().tournamentCode = offlineCode;
                // Offline match ids are 'offline_' plus the current seconds, so starts in
                // different seconds get different ids; an empty result is saved under that id
                // before the game starts.
                fragment.getHostActivity().matchId = "offline_" + StringUtils.nowSeconds();
                fragment.getHostActivity().saveResult(new JSONObject(), false);
                HostActivity host = fragment.getHostActivity();
                host.startGame();
            }
        });
        AlertDialog chosenTitleDialog = builder.create();
        chosenTitleDialog.show();
    }
}
