package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

public final class InfoClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Deletes the proposal named by the view tag, as DeleteProposalClickListener does.
        InviteApi.deleteProposal(v.getContext(), v.getTag().toString());
    }
}
