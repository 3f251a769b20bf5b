package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

public final class RejectProposalClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Rejects the proposal named by the view tag's string form.
        InviteApi.rejectProposal(v.getContext(), v.getTag().toString());
    }
}
