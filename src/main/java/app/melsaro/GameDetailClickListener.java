package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

/**
 * Cancels the proposal whose id is stored in the clicked view's tag.
 */
public final class GameDetailClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        InviteApi.cancelProposal(view.getContext(), view.getTag().toString());
    }
}
