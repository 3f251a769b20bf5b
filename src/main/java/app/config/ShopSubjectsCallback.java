/*
 * Parses a text reply as a JSON object, writes it to shops_subjects.xml, then calls
 * loadShopSubjects, so the shared update intent is sent only after that reload call returns.
 */
package app.config;

import android.content.Context;
import android.content.Intent;

import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Receives the shop-subjects reply, stores it encrypted, reloads it, then tells the commerce
 * screens.
 */
public class ShopSubjectsCallback extends ContextCallback {
    public ShopSubjectsCallback(Context context) {
        super(context);
    }

    @Override
    public void onText(final String responseText) {
        JSONObject json = ApiClientBase.parseJsonObject(responseText);
        // Text that is not a JSON object stops here, leaving the stored shop subjects unchanged.
        if (json == null) {
            return;
        }
        RaldaLiaApp.storage.writeEncrypted(json.toString(), RaldaLiaApp.storage.commerceDir + "/shops_subjects.xml");
        RaldaLiaApp.socialModel.loadShopSubjects();
        BaseApplication.sendToOwnPackage(null, new Intent("ir.fallon.Commerce.subjectsupdate"));
    }

    @Override
    public void onBytes(byte[] data) {
    }
}
