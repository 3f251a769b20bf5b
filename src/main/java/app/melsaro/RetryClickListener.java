/*
 * Click handler that asks the tournament fragment to push its results again; the clicked view
 * itself is ignored.
 */
package app.melsaro;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final TournamentFragment fragment;

    public RetryClickListener(TournamentFragment tournamentFragment) {
        this.fragment = tournamentFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.pushResults();
    }
}
