package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

public final class ResultClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Cancels the proposal named by the view tag's string form.
        InviteApi.cancelProposal(v.getContext(), v.getTag().toString());
    }
}
