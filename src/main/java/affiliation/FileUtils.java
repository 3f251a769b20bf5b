/*
 * Parses a text reply as a JSON object, then writes, reloads and broadcasts in that order, so the
 * update intent goes out only after loadMallSubjects has returned.
 */
package affiliation;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Receives the mall-subjects reply, stores it encrypted, reloads it, then tells the commerce
 * screens.
 */
public final class FileUtils extends ContextCallback {
    public FileUtils(Context context) {
        super(context);
    }

    @Override
    public final void onText(final String responseText) {
        JSONObject json = ApiClientBase.parseJsonObject(responseText);
        // A reply that does not parse as a JSON object is dropped: nothing is written, reloaded or
        // broadcast.
        if (json == null) {
            return;
        }
        RaldaLiaApp.storage.writeEncrypted(json.toString(), RaldaLiaApp.storage.commerceDir + "/malls_subjects.xml");
        RaldaLiaApp.socialModel.loadMallSubjects();
        BaseApplication.sendToOwnPackage(null, new Intent("ir.fallon.Commerce.subjectsupdate"));
    }

    @Override
    public final void onBytes(byte[] data) {
    }
}
