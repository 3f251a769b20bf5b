/*
 * Handles a tap on an unfinished match in a tournament, whose JSON is the view's tag. If the
 * match's create time is known and older than the push interval, the match is saved as a zero
 * result, a timed-out toast appears, and the tournament is redrawn a second later. Otherwise a
 * confirmation dialog resumes the match on Yes, and Cancel does nothing.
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
import app.paths.DeviceUtils;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ResumeGameClickListener implements View.OnClickListener
{
    public final TournamentFragment fragment;

    public ResumeGameClickListener(TournamentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        // A local copy that the dialog handler and the Runnable below capture, along with code and
        // matchJson.
        TournamentFragment fragment = this.fragment;
        String code = DownloadItemBase.getCode(fragment.tournamentJson);
        JSONObject matchJson = (JSONObject) v.getTag();
        long createTime = DownloadItemBase.getCreateTime(matchJson);
        BraviTraApp.subApp.getClass();
        int intervalMinutes = PushScheduler.getPushIntervalMinutes();
        // Example: with a 15 minute interval, a match created 1000 seconds ago passes the 900
        // second limit and is burned. One created 600 seconds ago goes to the dialog, as does any
        // create time of -1.
        if (createTime != -1L && StringUtils.nowSeconds() - createTime > intervalMinutes * 60L) {
            String matchId = DownloadItemBase.getCode(matchJson);
            JSONObject emptyResult = new JSONObject();
            JSONObject correctOnly = JsonUtils.put(emptyResult, "correct", 0);
            JSONObject withWrong = JsonUtils.put(correctOnly, "wrong", 0);
            JSONObject merged = JsonUtils.put(withWrong, "points", 0);
            // The host's tournament code and match id are set first, and then the zero result is
            // saved with the true flag.
            fragment.getHostActivity().tournamentCode = code;
            fragment.getHostActivity().matchId = matchId;
            fragment.getHostActivity().saveResult(merged, true);
            // The redraw of fragment.tournamentJson runs 1000 ms later on the main handler, after
            // the toast below has already been shown.
            DeviceUtils.mainHandler.postDelayed(new Runnable()
            {
                @Override
                public final void run()
                {
                    fragment.showTournament(fragment.tournamentJson);
                }
            }, 1000L);
            BaseApplication.showResourceToast(R.string.str_match_turn_burned_or_timed_out);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostContext());
            builder.setIcon(R.drawable.icon_gamecontroller);
            builder.setTitle(R.string.str_notice);
            builder.setMessage(R.string.str_game_not_played_yet_wanna_resume);
            builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // Host ids are set to this tournament and the tapped match before resuming.
                    fragment.getHostActivity().tournamentCode = code;
                    fragment.getHostActivity().matchId = DownloadItemBase.getCode(matchJson);
                    fragment.getHostActivity().resumeGame();
                }
            });
            builder.setNeutralButton(R.string.str_cancel, new NoOpDialogListener());
            AlertDialog d = builder.create();
            d.show();
        }
    }
}
