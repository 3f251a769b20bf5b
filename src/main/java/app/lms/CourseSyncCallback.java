/*
 * Handles the reply for one course. The raw text is first passed to an optional listener. If the
 * reply is a JSON object whose code matches the requested course id, it is saved as a row in the
 * search model's database and announced with a courseupdate intent carrying that id.
 */
package app.lms;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.sida.ui.ItemDatabase;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class CourseSyncCallback extends ContextCallback {
    public final String courseId;
    public final ContextCallback listener;

    public CourseSyncCallback(Context context, ContextCallback listener, String courseId) {
        super(context);
        this.listener = listener;
        this.courseId = courseId;
    }

    @Override
    public final void onText(String responseText) {
        // The listener gets the raw text before any parsing. It is told even when the reply is not
        // valid JSON or belongs to another course.
        ContextCallback host = this.listener;
        if (host != null) {
            host.onText(responseText);
        }
        JSONObject json = ApiClientBase.parseJsonObject(responseText);
        String courseId = this.courseId;
        if (json == null) {
            LmsRequests.jsonCachePath(courseId);
            return;
        }
        String code = DownloadItemBase.getCode(json);
        // code.equals(courseId) holds only when courseId is non-null and equals the reply's code.
        // A reply with no code, or for another course, is dropped without saving or broadcasting.
        if (code != null && code.equals(courseId)) {
            LmsSyncHandler model = RaldaLiaApp.searchModel;
            if (courseId != null) {
                JSONObject rowValues = ItemDatabase.toRow(json);
                // toRow may give null. In that case nothing is saved, but the courseupdate
                // broadcast below still goes out.
                if (rowValues != null) {
                    model.database.saveItem(null, rowValues);
                }
            }
            Intent broadcastIntent = new Intent("raldalia.Lms.courseupdate");
            broadcastIntent.putExtra("CID_UPDATE", courseId);
            BaseApplication.sendToOwnPackage(null, broadcastIntent);
        }
    }

    @Override
    public final void onBytes(byte[] data) {
    }
}
