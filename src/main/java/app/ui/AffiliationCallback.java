/*
 * Handles the server's text reply to an affiliation code submission, then always leaves the
 * submitting screen for the home activity.
 */
package app.ui;

import raldalia.activities.AffiliationSubmit;

import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.storage.ContextCallback;
import app.storage.StorageHelper;

import org.json.JSONObject;

public final class AffiliationCallback extends ContextCallback
{
    public final AffiliationSubmit submit;
    public final String code;
    public AffiliationCallback(AffiliationSubmit submit, String code) { this.submit = submit; this.code = code; }

    public void onText(String text)
    {
        JSONObject json = ApiClientBase.parseJsonObject(text);
        // Only a reply whose parsed JSON has a "success" key stores the submitted code in the file
        // "affic.dat"; any other reply still navigates home, just without saving.
        if (json.has("success")) StorageHelper.writeFilesDirText("affic.dat", code);
        submit.startActivity(new Intent(submit, RaldaLiaApp.homeActivity));
        submit.finish();
    }
    public void onBytes(byte[] bytes) { }
}
