package app.melsaro;

import app.sida.ui.ViewUtils;
import app.paths.BaseApplication;
import app.config.RaldaLiaApp;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Handles the reply to a match results sync.
 */
public final class MatchSyncCallback extends ContextCallback {
    public final int burnCount;
    public final String gameName;

    @Override
    public final void onText(String str) {
    }

    @Override
    public final void onBytes(byte[] bArr) {
    }

    @Override
    public final void onJson(JSONObject jSONObject) {
        // If the reply holds an entry for the user, the "_BURNED" marker is removed. Otherwise the
        // burn count rises by one, e.g. 0 becomes 1.
        boolean has = jSONObject.has(RaldaLiaApp.profileModel.getUserCode());
        String str = this.gameName;
        if (has) {
            BaseApplication.removePreference(str + "_BURNED");
        } else {
            BaseApplication.savePreferenceInt(ViewUtils.concatStrings(str, "_BURNED"), this.burnCount + 1);
        }
        // Stored results are cleared in both cases, so they are not sent again.
        BaseApplication.removePreference(str + "_COUNTS");
        BaseApplication.removePreference(str + "_CORRECTS");
        BaseApplication.removePreference(str + "_WRONGS");
        BaseApplication.removePreference(str + "_POINTS");
    }

    public MatchSyncCallback(String str, int i) {
        this.gameName = str;
        this.burnCount = i;
    }
}
