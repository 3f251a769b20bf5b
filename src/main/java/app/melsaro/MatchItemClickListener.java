/*
 * Handles a tap on a match row. It looks up the match by the row's tag and uses stored preferences
 * to choose between showing the user's stats, starting the user's turn, refusing the turn, or
 * asking the server to sync an unfinished match. Per-match state is read from preference keys made
 * of the match code plus a suffix such as "_BURNED", "_TOURNAMENT" or "_COUNTS". At the end the
 * row's stats holder is toggled, unless a branch has already started a match or shown a toast and
 * returned.
 */
package app.melsaro;

import android.view.View;
import android.widget.ProgressBar;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import app.sida.ui.RequestTask;
import app.paths.BaseApplication;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.matches.MatchSync;
import app.matches.MatchUpdateCallback;
import app.matches.PushScheduler;
import app.storage.StringUtils;

public final class MatchItemClickListener implements View.OnClickListener {
    public final MatchesHistoryFragment fragment;

    @Override
    public final void onClick(View view) {
        View findViewById = view.findViewById(R.id.LinMatchStatsHolder);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.Prg_MatchLoadingBar);
        String obj = view.getTag().toString();
        JSONObject findMatch = BraviTraApp.matchStore.findMatch(obj);
        String code = DownloadItemBase.getCode(findMatch);
        if (findMatch != null && code != null) {
            // A value of -1 means there is no burned record for the match. The tournament time
            // defaults to 1, which the checks below treat as unset.
            int i = BaseApplication.preferences.getInt(code.concat("_BURNED"), -1);
            long j = BaseApplication.preferences.getLong(code.concat("_TOURNAMENT"), 1L);
            String string = BaseApplication.preferences.getString(code.concat("_TOURNAMENT_ID"), null);
            String userCode = RaldaLiaApp.profileModel.getUserCode();
            // If the match holds a key equal to the user's code, the user has already played their
            // turn.
            if (findMatch.has(userCode)) {
                if (string != null) {
                    JSONObject loadMatchFile = MatchSync.loadMatchFile(string);
                    // Stats open only when the tournament file lists this match code and
                    // MatchSync.isAnswerCorrect returns false.
                    if ((loadMatchFile == null ? false : loadMatchFile.has(code)) && !MatchSync.isAnswerCorrect(string, code)) {
                        this.fragment.getHostActivity().tournamentId = string;
                        this.fragment.getHostActivity().matchCode = code;
                        this.fragment.getHostActivity().showMatchStats(JsonUtils.extractString(userCode, findMatch), true);
                    }
                }
            } else {
                boolean inTournament = false;
                if (string != null) {
                    JSONObject loadMatchFile2 = MatchSync.loadMatchFile(string);
                    inTournament = loadMatchFile2 == null ? false : loadMatchFile2.has(code);
                }
                // A stored time above 1 is a timestamp in seconds, and the turn may start only
                // within the push interval of it. Example: with a 30-minute interval and a stored
                // 1000, now=2700 gives 1700 ≤ 1800 and the turn is allowed, while now=2900 gives
                // 1900 and it is refused.
                if (inTournament && j > 1) {
                    int pushIntervalMinutes = PushScheduler.getPushIntervalMinutes();
                    boolean z = false;
                    if (StringUtils.nowSeconds() - j <= ((long) pushIntervalMinutes) * 60) {
                        z = true;
                    }
                    boolean z2 = z;
                    // A stored count of one or more means the turn was already used, so it is
                    // refused even inside the time window.
                    if (BaseApplication.preferences.getInt(code.concat("_COUNTS"), -1) >= 1) {
                        z2 = false;
                    }
                    if (z2) {
                        this.fragment.getHostActivity().tournamentId = string;
                        this.fragment.getHostActivity().matchCode = code;
                        this.fragment.getHostActivity().startMatch();
                        return;
                    }
                    BaseApplication.showResourceToast(R.string.str_match_turn_burned_or_timed_out);
                    return;
                }
                // Outside the tournament path, a match with no burned record starts at once. A
                // match that has a record falls through to the sync below.
                if (i == -1) {
                    this.fragment.getHostActivity().matchCode = code;
                    this.fragment.getHostActivity().startMatch();
                    return;
                }
            }
            // The sync is sent only for unfinished matches, and only while neither the progress
            // bar nor the stats holder is visible. This stops repeated taps from sending more
            // requests during a load or after the stats are opened.
            if (!findMatch.has("finish") && progressBar.getVisibility() != View.VISIBLE && findViewById.getVisibility() != View.VISIBLE) {
                String buildJsonUrl = InviteApi.buildJsonUrl("Matches/Sync/mid:" + obj);
                RequestTask task = ApiClientBase.createTaskWithCallback(new MatchUpdateCallback(BaseApplication.getAppContext(), obj, buildJsonUrl));
                task.setProgressBar(progressBar);
                task.execute(new String[]{buildJsonUrl});
            }
        }
        // The stats holder is also toggled when the match is not found in the local store.
        findViewById.setVisibility(findViewById.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public MatchItemClickListener(MatchesHistoryFragment matchesHistoryFragment) {
        this.fragment = matchesHistoryFragment;
    }
}
