/*
 * Reselects the profile's saved city in the city spinner once its adapter is filled.
 */
package handlers;

import quavotec.activities.Profile;

import app.config.RaldaLiaApp;

public final class SelectCityTask implements Runnable {
    public final Profile profile;

    public SelectCityTask(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void run() {
        Object iSelected = RaldaLiaApp.profileModel.getProfileField("city");
        if (iSelected != null) {
            try {
                final int iSize = profile.citySpinner.getAdapter().getCount();
                for (int i = 0; i < iSize; i++) {
                    Object iCurrent = profile.citySpinner.getItemAtPosition(i);
                    // Only the first item whose text equals the saved value is chosen; if none
                    // matches, the selection stays where it was.
                    if (iCurrent.toString().equals(iSelected)) {
                        profile.citySpinner.setSelection(i);
                        break;
                    }
                }
            } catch (Exception iException) {
                // ignored ..
            }
        }
    }
}
