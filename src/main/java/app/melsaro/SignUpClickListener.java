/*
 * Signs up for the selected tournament. If a match file already loads for the tournament code, the
 * player counts as signed up: a toast appears and the tapped button is disabled. Otherwise a
 * request goes to 'signup/tid:' plus the code, and TournamentSignUpCallback handles the reply.
 */
package app.melsaro;

import android.view.View;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.matches.InviteApi;
import app.matches.MatchSync;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

public final class SignUpClickListener implements View.OnClickListener
{
    public final TournamentFragment fragment;

    public SignUpClickListener(TournamentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        TournamentFragment fragment = this.fragment;
        String code = DownloadItemBase.getCode(fragment.tournamentJson);
        if (MatchSync.loadMatchFile(code) != null) {
            BaseApplication.showResourceToast(R.string.str_already_signed_up);
            v.setEnabled(false);
        } else {
            String url = InviteApi.buildTournamentUrl("signup/tid:"
                    + DownloadItemBase.getCode(fragment.tournamentJson));
            ApiClientBase.createTaskWithCallback(new TournamentSignUpCallback(fragment)).execute(new String[]{url});
        }
    }
}
