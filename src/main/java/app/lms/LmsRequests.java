/*
 * Builds LMS endpoint URLs and starts the LMS list requests. Most URLs pass through buildJsonUrl,
 * which hands "lms/<path>" to ApiClientBase. fetchLessons and fetchQuestions create request tasks
 * whose replies go to CourseLessonsSyncCallback and QuestionsMergeCallback. The instance overrides
 * supply the purchase and answer URLs used by the ExamApiBase flows.
 */
package app.lms;

import android.content.Context;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.ExamApiBase;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import ir.apgol.sidaassistant.R;
import androidx.fragment.app.FragmentActivity;

import app.json.JsonUtils;

import org.json.JSONObject;

public class LmsRequests extends ExamApiBase {
    public static final int STATE_IDLE;

    static {
        STATE_IDLE = 0;
    }

    /**
     * Asks for up to 1000 lessons of one course season. Example: cid 12 and sid 3 give
     * lms/Lessons/List/cid:12/sid:3/cCount:1000.
     */
    public static void fetchLessons(String courseId, String seasonId) {
        String url = buildJsonUrl("Lessons/List/cid:" + courseId + "/sid:" + seasonId + "/cCount:1000");
        Context context = BaseApplication.getAppContext();
        RequestTask task = ApiClientBase.createTaskWithCallback(new CourseLessonsSyncCallback(context, url, courseId, seasonId));
        task.execute(new String[]{url});
    }

    /**
     * Requests the first page of up to 100 questions. The season filter is posted as sid[], and
     * search_keywords[] is added only when keywords has at least one entry.
     */
    public static void fetchQuestions(JSONObject sid, JSONObject keywords, ContextCallback callback, FragmentActivity activity) {
        String url = buildJsonUrl("Questions/List/cPage:1/cCount:100");
        JSONObject params = JsonUtils.wrap(sid, "sid[]");
        if (keywords != null && keywords.length() >= 1) {
            params = JsonUtils.putField(params, "search_keywords[]", keywords);
        }
        
        // A loading dialog is created only when an activity is given. With a null activity the
        // request runs with no visible progress.
        LoadingDialog progressDialog = null;
        if (activity != null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setMessageResId(R.string.str_syncing_now);
        }
        
        Context context = BaseApplication.getAppContext();
        // The caller's callback and the URL are passed on to QuestionsMergeCallback.
        RequestTask task = ApiClientBase.createTaskWithCallback(
                new QuestionsMergeCallback(context, callback, url));
        
        if (progressDialog != null) {
            task.progressDialog = progressDialog;
        }
        
        task.setFormData(params);
        task.execute(new String[]{url});
    }

    /**
     * Returns the JSON URL for lms/tutors/courses/<courseId>.
     */
    public static String courseUrl(String courseId) {
        String path = "tutors/courses/" + courseId;
        if ("".length() >= 1) {
            path = path + "/cid:".concat("");
        }
        return buildJsonUrl(path);
    }

    /**
     * Returns the JSON URL for lms/tutors/seasons/<seasonId>.
     */
    public static String seasonUrl(String seasonId) {
        String path = "tutors/seasons/" + seasonId;
        if ("".length() >= 1) {
            path = path + "/sid:".concat("");
        }
        return buildJsonUrl(path);
    }

    /**
     * A single leading slash is removed, so "/Questions/List" and "Questions/List" both give
     * lms/Questions/List.
     */
    public static String buildJsonUrl(String param) {
        String target = "lms";
        String query = param;
        if (param.startsWith("/")) {
            query = param.substring(1);
        }
        return ApiClientBase.buildJsonUrl(target + "/" + query);
    }

    /**
     * Builds <serverBaseUrl>/LMS/<key>.json without making a request. Example: key class_subjects
     * ends in /LMS/class_subjects.json.
     */
    public static String jsonCachePath(String key) {
        String uriPath = "/LMS/";
        String extension = ".json";
        return ViewUtils.appendFour(new StringBuilder(), RaldaLiaApp.serverBaseUrl, uriPath, key, extension);
    }

    /**
     * Returns the lms target name.
     */
    @Override
    public String getTarget() {
        String key = RaldaLiaApp.appKey;
        String target = "lms";
        return target;
    }

    /**
     * The purchase execution URL is lms/User/Purchase/Execute/Ultimate/item:<param>, built through
     * buildJsonUrl.
     */
    @Override
    public final String buildUrl(String param) {
        String uriPath = "User/Purchase/Execute/Ultimate/item:";
        return buildJsonUrl(uriPath + param);
    }

    /**
     * The purchase page URL is lms/User/Purchase/item/<param>. It uses the minimal HTML builder,
     * not the JSON one.
     */
    @Override
    public final String buildTokenUrl(String param) {
        String uriPath = "User/Purchase/item/";
        String item = param;
        String urlPath = ViewUtils.concatTwo(uriPath, item);
        String baseUrl = ApiClientBase.buildMinimalHtmlUrl("lms/" + urlPath);
        return baseUrl;
    }

    /**
     * The answer page URL is lms/Show/item/<param>, also built through the minimal HTML builder.
     */
    @Override
    public final String buildAnswerUrl(String param) {
        String uriPath = "Show/item/";
        String item = param;
        String urlPath = ViewUtils.concatTwo(uriPath, item);
        String baseUrl = ApiClientBase.buildMinimalHtmlUrl("lms/" + urlPath);
        return baseUrl;
    }
}
