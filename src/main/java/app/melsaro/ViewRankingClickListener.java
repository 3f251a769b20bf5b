/*
 * Forwards every click to the fragment given at construction, calling showFinishedTournament on
 * it.
 */
package app.melsaro;

import android.view.View;

/**
 * Opens the finished-tournament view of the given fragment.
 */
public final class ViewRankingClickListener implements View.OnClickListener {
    public final TournamentFragment target;

    public ViewRankingClickListener(TournamentFragment tournamentFragment) {
        this.target = tournamentFragment;
    }

    @Override
    public final void onClick(View view) {
        this.target.showFinishedTournament();
    }
}
