package app.matches;

import android.content.Context;

/**
 * Handles the reply to a Matches/Propose request that deals an accepted invite again.
 */
public final class InviteReturnCallback extends InviteAcceptCallback {
    public InviteReturnCallback(Context context, String url, String proposalId) {
        super(context, url, proposalId, "returned");
    }
}
