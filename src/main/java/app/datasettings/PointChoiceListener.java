/*
 * Handles a choice in the reset dialog by deleting saved texts for the book and grade held by the
 * RestartDefaultClickListener. It then reopens the book dialog 150 ms later.
 */
package app.datasettings;

import android.content.DialogInterface;

import app.paths.DeviceUtils;

public final class PointChoiceListener implements DialogInterface.OnClickListener {

    public final RestartDefaultClickListener restartListener;

    public PointChoiceListener(RestartDefaultClickListener restartListener) {
        this.restartListener = restartListener;
    }

    /**
     * Positions 0 to 3 delete only level pos + 1; for example, position 1 deletes level 2.
     */
    @Override
    public void onClick(DialogInterface dialog, int pos) {
        // The last choice resets all four levels.
        if(pos <= 3) DataSettingsViewModel.deleteSavedText(pos + 1, restartListener.grade, restartListener.bookKey);
        else for(int i = 0; i <= 3; i++) DataSettingsViewModel.deleteSavedText(i + 1, restartListener.grade, restartListener.bookKey);
        dialog.dismiss();
        DeviceUtils.mainHandler.postDelayed(new DelayedPerformClickRunnable(this), 150);
    }
}
