/*
 * Makes the tapped tournament current. The tag's JSON is stored in the fragment first, so later
 * listeners reading tournamentJson see it, and then the tournament is shown.
 */
package app.melsaro;

import android.view.View;

import org.json.JSONObject;

public final class SelectTournamentClickListener implements View.OnClickListener {
    public final TournamentFragment fragment;

    public SelectTournamentClickListener(TournamentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        JSONObject tag = (JSONObject) v.getTag();
        fragment.tournamentJson = tag;
        fragment.showTournament(fragment.tournamentJson);
    }
}
