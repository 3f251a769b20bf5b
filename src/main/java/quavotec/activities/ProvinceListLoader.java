/*
 * Runs on the UI thread, posted by Profile. It fills the province spinner with element 1 of each
 * of the 31 state arrays in order, then schedules a ProvinceSelector.
 */
package quavotec.activities;

import android.widget.ArrayAdapter;

import app.sida.ui.UiHelper;

import app.paths.BaseApplication;

public final class ProvinceListLoader implements Runnable {

    public final Profile profile;

    public ProvinceListLoader(Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void run() {
        Profile fragment = this.profile;
        ArrayAdapter<String> adapter = UiHelper.createCenteredListAdapter(fragment);
        int[] arr = Profile.getStateArrayIds();
        for(int i = 0; i <31; i++) {
            int value = arr[i];
            String[] r = BaseApplication.getAppResources().getStringArray(value);
            // Element 1 of each array is the displayed name. List position i therefore matches
            // state array i+1.
            adapter.add(r[1]);
        }

        // The selector is scheduled 50 ms ahead, before setAdapter. Because both run on the UI
        // thread, the adapter is already set when the selector runs.
        fragment.provinceSpinner.postDelayed(new ProvinceSelector(this), 50L);
        fragment.provinceSpinner.setAdapter(adapter);
    }
}
