/*
 * Handles the reply to a lesson-list request for one course season. If the reply's JSON object has
 * a "lessons" field, it is handed to the search model's async update. A realtimesynced intent then
 * goes out within the app's package, carrying the course and season ids as the cid and sid extras
 * that SyncRefreshReceiver reads.
 */
package app.lms;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class CourseLessonsSyncCallback extends ContextCallback {
    public final String courseId;
    public final ContextCallback listener;
    public final String seasonId;

    /**
     * The taskId argument is not kept. LmsRequests.fetchLessons passes its request URL in that
     * slot.
     */
    public CourseLessonsSyncCallback(Context context, String taskId, String courseId, String seasonId) {
        super(context);
        this.listener = null;
        this.courseId = courseId;
        this.seasonId = seasonId;
    }

    @Override
    public final void onText(String responseText) {
        JSONObject json = ApiClientBase.parseJsonObject(responseText);
        if (json != null && json.has("lessons")) {
            ContextCallback host = this.listener;
            if (host != null) {
                host.onText("finished");
            }
        }
        // A reply without a lessons field ends here, before any model update or broadcast.
        if (JsonUtils.getOrNull("lessons", json) == null) {
            return;
        }
        RaldaLiaApp.searchModel.sendUpdateAsync(json);
        Intent broadcastIntent = new Intent("raldalia.Lms.course.realtimesynced");
        broadcastIntent.putExtra("cid", this.courseId);
        // Receivers need both cid and sid to identify which season was synced.
        broadcastIntent.putExtra("sid", this.seasonId);
        BaseApplication.sendToOwnPackage(null, broadcastIntent);
    }

    @Override
    public final void onBytes(byte[] data) {
    }
}
