/*
 * Click handler for an opponent's picture in a match row: with network on, it takes the opponent
 * code from the clicked view's tag, asks the profile model for that profile and queries
 * head-to-head stats for the current game, and StatsCallback then shows the result in a dialog.
 */
package app.matches;

import android.view.View;

import app.melsaro.GameFragmentBase;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.ContextCallback;

import ir.apgol.sidaassistant.R;

public final class MatchStatsClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // Check for network to download opponent profile info and show as dialog -----------------
        if (!DeviceUtils.isNetworkConnected()) {
            // Without network nothing is queried; only a toast is shown.
            BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
            return;
        }

        RaldaLiaApp.profileModel.getProfileOf(v.getTag().toString());
        final ContextCallback statsCallback = new StatsCallback(v.getContext());

        InviteApi.queryAgainstStats(v.getContext(), v.getTag().toString(), GameFragmentBase.currentGameName, statsCallback);
        // ----------------------------------------------------------------------------------------

    }
}
