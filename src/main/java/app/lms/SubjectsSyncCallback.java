/*
 * onText parses the body. When it parses, onText writes the JSON text to courses_subjects.xml
 * under storage.storageDir, calls loadCourseSubjects on searchModel, then sends the
 * "subjectsupdate" and "fullyloaded" broadcasts in that order.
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
 * Callback that stores the downloaded course subjects and announces the update.
 */
public final class SubjectsSyncCallback extends ContextCallback {
    public void onText(String outStr) {
        JSONObject content = ApiClientBase.parseJsonObject(outStr);
        // An unparsable body returns without writing, reloading or broadcasting.
        if (content == null) {
            LmsRequests.jsonCachePath("subjects");
            return;
        }
        LmsSyncHandler syncHandler = RaldaLiaApp.searchModel;
        String subjectsText = content.toString();
        syncHandler.getClass();
        RaldaLiaApp.storage.writeTextFile(RaldaLiaApp.storage.storageDir + "/courses_subjects.xml", subjectsText);
        syncHandler.loadCourseSubjects();
        // Both broadcasts go out only after the file is written and loadCourseSubjects has
        // returned.
        BaseApplication.sendToOwnPackage(null, new Intent("raldalia.Lms.subjectsupdate"));
        BaseApplication.sendToOwnPackage(null, new Intent("raldalia.Lms.fullyloaded"));
    }

    public void onBytes(byte[] outBytes) {
    }

    public SubjectsSyncCallback(Context context) {
        super(context);
    }
}
