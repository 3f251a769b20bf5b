package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

/**
 * Deletes the proposal whose id is stored in the clicked view's tag.
 */
public final class GameStatsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        InviteApi.deleteProposal(view.getContext(), view.getTag().toString());
    }
}
