package app.melsaro;

import android.view.View;

import app.matches.InviteApi;

public final class ResendInviteClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Resends the invite named by the view tag's string form.
        InviteApi.resendInvite(v.getContext(), v.getTag().toString());
    }
}
