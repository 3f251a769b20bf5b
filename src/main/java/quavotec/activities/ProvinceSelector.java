/*
 * Selects the province stored in profileModel in the province spinner and enables city loading by
 * clearing ready.
 */
package quavotec.activities;

import app.config.RaldaLiaApp;

import app.paths.BaseApplication;

import app.storage.StringUtils;

public final class ProvinceSelector implements Runnable {

    public final ProvinceListLoader loader;

    public ProvinceSelector(ProvinceListLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        ProvinceListLoader loader = this.loader;
        // The flag is cleared first, so city loading is enabled even when no province is stored or
        // none matches.
        loader.profile.ready = false;

        Object status = RaldaLiaApp.profileModel.getProfileField("province");
        if (status != null) {
            try {
                int[] arr = Profile.getStateArrayIds();
                for (int i = 0; i < 31; i++) {
                    int resId = arr[i];
                    String[] region = BaseApplication.getAppResources().getStringArray(resId);
                    // Element 1 is normalized and compared with the stored value using equals.
                    // Element 0 is parsed as a 1-based position, so "5" selects list index 4. The
                    // first match ends the search.
                    if (region[1] != null && StringUtils.normalizeName(region[1]).equals(status)) {
                        int index = StringUtils.parseIndex(region[0]);
                        loader.profile.provinceSpinner.setSelection(index - 1);
                        return;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
