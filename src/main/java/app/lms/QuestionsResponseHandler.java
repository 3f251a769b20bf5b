/*
 * onText parses the body and gives delegate one of three results. When a questions array is
 * present, it passes a map of code to question. When the array is absent, it passes an empty
 * object. When the response has a "failed" key, it passes createStatusJson(1, "failed"). Each
 * question with a code is also saved through searchModel under "questions" as it is added to the
 * map.
 */
package app.lms;

import android.content.Context;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.storage.ContextCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a questions response into a map keyed by question code and forwards it.
 */
public final class QuestionsResponseHandler extends ContextCallback {
    public final ContextCallback delegate;

    public QuestionsResponseHandler(Context context, ContextCallback delegate, String query) {
        super(context);
        this.delegate = delegate;
    }

    @Override
    public void onText(String rawText) {
        JSONObject responseObj = ApiClientBase.parseJsonObject(rawText);
        JSONArray questions = JsonUtils.getArray("questions", responseObj);
        ContextCallback callback = this.delegate;
        // A "failed" key with any value selects the failure branch; a null parsed response goes on
        // to the array checks.
        if (responseObj == null || !responseObj.has("failed")) {
            if (questions != null) {
                JSONObject keyed = new JSONObject();
                for (int i = 0; i <= questions.length() - 1; i++) {
                    JSONObject question = JsonUtils.getObjectAt(questions, i);
                    String code = DownloadItemBase.getCode(question);
                    // Questions without a code are neither saved nor forwarded.
                    if (code != null) {
                        RaldaLiaApp.searchModel.saveObject("questions", question);
                        JsonUtils.put(keyed, code, question);
                    }
                }
                callback.onJson(keyed);
                return;
            }
            if (callback != null) {
                callback.onJson(new JSONObject());
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onJson(JsonUtils.createStatusJson(1, "failed"));
        }
    }

    @Override
    public void onBytes(byte[] rawBytes) {
    }
}
