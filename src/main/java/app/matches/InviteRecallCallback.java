package app.matches;

import android.content.Context;

/**
 * Handles the reply to a Matches/Propose request that recalls an accepted invite.
 */
public final class InviteRecallCallback extends InviteAcceptCallback {
    public InviteRecallCallback(Context context, String url, String proposalId) {
        super(context, url, proposalId, "recalled");
    }
}
