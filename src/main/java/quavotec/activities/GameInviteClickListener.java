/*
 * Sends a game invite to the user whose code is the clicked view's tag, which VsStatsFragment
 * sets, and lets GameInviteCallback report the outcome.
 */
package quavotec.activities;

import android.content.Context;

import app.melsaro.FriendlyOffersFragment;

public final class GameInviteClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        Context menucontext = view.getContext();
        String opponentcode = view.getTag().toString();

        GameInviteCallback callback = new GameInviteCallback(view.getContext());
        FriendlyOffersFragment.startOnlineGame(menucontext, callback, opponentcode);
    }
}
