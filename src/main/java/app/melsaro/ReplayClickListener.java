package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

public final class ReplayClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Deletes the proposal named by the view tag's string form.
        InviteApi.deleteProposal(v.getContext(), v.getTag().toString());
    }
}
