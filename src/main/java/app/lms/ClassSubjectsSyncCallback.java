/*
 * Turns a class-subjects reply into stored state and a notice. The reply text must parse as a JSON
 * object. Its JSON text is then saved, the search model reloads, and a subjects-update intent goes
 * out within the app's own package, in that order.
 */
package app.lms;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

/**
 * Receives the class-subjects reply, stores it, reloads the model from it, then tells
 * the rest of the app.
 */
public final class ClassSubjectsSyncCallback extends ContextCallback {
    public ClassSubjectsSyncCallback(Context context) {
        super(context);
    }

    @Override
    public final void onText(final String responseText) {
        JSONObject json = ApiClientBase.parseJsonObject(responseText);
        // A reply that does not parse ends here. The stored file and the model stay as they were,
        // and no intent is sent.
        if (json == null) {
            LmsRequests.jsonCachePath("class_subjects");
            return;
        }
        LmsSyncHandler model = RaldaLiaApp.searchModel;
        String jsonText = json.toString();
        // This is written before the model reload on the next line. The file has an .xml name but
        // holds JSON text.
        RaldaLiaApp.storage.writeTextFile(RaldaLiaApp.storage.storageDir + "/classes_subjects.xml", jsonText);
        model.loadClassSubjects();
        BaseApplication.sendToOwnPackage(null, new Intent("raldalia.Lms.subjectsupdate"));
    }

    /**
     * Binary replies are ignored.
     */
    @Override
    public final void onBytes(byte[] data) {
    }
}
