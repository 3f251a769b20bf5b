/*
 * Click handler that only shows a fixed resource toast; it reads nothing from the clicked view and
 * changes no state.
 */
package app.melsaro;

import android.view.View;

import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

/**
 * Informational toast for a not-yet-completed match.
 */
public final class NotCompletedClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        BaseApplication.showResourceToast(R.string.str_match_not_completed_yet);
    }
}
