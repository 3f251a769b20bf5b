/*
 * Fetches and shows versus stats for the gamer in the tapped view's tag. Without a network
 * connection, only a toast appears. Otherwise InviteApi.queryAgainstStats runs with the tag,
 * GameFragmentBase.currentGameName and a StatsCallback bound to the view's context, which displays
 * the reply.
 */
package app.melsaro;

import android.content.Context;
import android.view.View;

import app.config.RaldaLiaApp;
import app.matches.BraviTraApp;
import app.matches.InviteApi;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import ir.apgol.sidaassistant.R;

/**
 * Fetches the versus stats for the tagged gamer and shows them.
 */
public final class ViewStatsClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        if (!DeviceUtils.isNetworkConnected()) {
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }

        RaldaLiaApp.profileModel.getProfileOf(v.getTag().toString());
        StatsCallback statsCallback = new StatsCallback(v.getContext());
        Context viewCtx = v.getContext();
        String proposalId = v.getTag().toString();
        BraviTraApp.subApp.getClass();
        InviteApi.queryAgainstStats(viewCtx, proposalId, GameFragmentBase.currentGameName, statsCallback);
    }
}
