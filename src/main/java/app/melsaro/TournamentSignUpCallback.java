/*
 * Records a tournament sign-up locally once the server answers with text, without reading the
 * reply content. An empty JSON object is encrypted with a key padded from
 * DeviceUtils.lastCachedText. It is written to the app files directory under the tournament code
 * plus '.xti', and then the tournament is redrawn.
 */
package app.melsaro;

import app.json.JsonUtils;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.matches.BraviTraApp;
import app.paths.DeviceUtils;
import app.storage.ContextCallback;
import app.storage.StorageHelper;

public final class TournamentSignUpCallback extends ContextCallback
{
    public final TournamentFragment fragment;

    public TournamentSignUpCallback(TournamentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onBytes(byte[] data) { }

    @Override
    public final void onText(String b64Json)
    {
        TournamentFragment fragment = this.fragment;
        String code = DownloadItemBase.getCode(fragment.tournamentJson);
        BraviTraApp.networkClient.getClass();
        byte[] content = "{}".getBytes();
        String matchKey = RaldaLiaApp.getApp().padKey(DeviceUtils.lastCachedText);
        byte[] encrypted = JsonUtils.encrypt(matchKey, content);
        StorageHelper.writeFilesDirBytes(code + ".xti", encrypted);
        fragment.showTournament(fragment.tournamentJson);
    }
}
