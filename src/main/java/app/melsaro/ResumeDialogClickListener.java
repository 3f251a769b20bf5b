/*
 * Asks for confirmation before starting a match that has not been played yet. The tapped view's
 * tag is the match id; it is read once at click time and captured by the Yes handler. On Yes, the
 * tournament code, game name and match id are written into the host activity and startGame() runs.
 * Cancel uses AbandonCancelListener and leaves everything unchanged.
 */
package app.melsaro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.json.JsonUtils;
import app.config.DownloadItemBase;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ResumeDialogClickListener implements View.OnClickListener {
    public final TournamentFragment fragment;

    public ResumeDialogClickListener(TournamentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String tag = v.getTag().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostContext());
        builder.setIcon(R.drawable.icon_gamecontroller);
        builder.setTitle(R.string.str_notice);
        builder.setMessage(R.string.str_game_not_played_yet_wanna_resume);
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                String tournamentCode = DownloadItemBase.getCode(fragment.tournamentJson);
                JSONObject tJson = fragment.tournamentJson;
                GameFragmentBase.currentGameName = tJson == null ? null : JsonUtils.getString("game", tJson);
                fragment.getHostActivity().tournamentCode = tournamentCode;
                fragment.getHostActivity().matchId = tag;
                HostActivity host = fragment.getHostActivity();
                new JSONObject();
                // A new game starts here, rather than through resumeGame(), which
                // ResumeGameClickListener uses for the same prompt.
                host.startGame();
            }
        });
        builder.setNeutralButton(R.string.str_cancel, new AbandonCancelListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
