/*
 * Parses a questions response, saves each question that has a code through searchModel under
 * "questions", and gives the delegate a JSON object mapping code to question. A response with a
 * "failed" key gives the delegate a status object built from 1 and "failed". A response without a
 * questions array gives it an empty object.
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

public final class QuestionsMergeCallback extends ContextCallback {
    public final ContextCallback delegate;

    public void onText(String outStr) {
        JSONObject newoutput = ApiClientBase.parseJsonObject(outStr);
        JSONArray quests = JsonUtils.getArray("questions", newoutput);
        // Only the presence of "failed" counts, not its value.
        if (newoutput == null || !newoutput.has("failed")) {
            if (quests != null) {
                JSONObject rendarry = new JSONObject();
                for (int ii = 0; ii <= quests.length() + -1; ii++) {
                    JSONObject results = JsonUtils.getObjectAt(quests, ii);
                    String code = DownloadItemBase.getCode(results);
                    // Entries that are not objects or that lack a code are left out of both the
                    // save and the map.
                    if (!(results == null || code == null)) {
                        RaldaLiaApp.searchModel.saveObject("questions", results);
                        JsonUtils.put(rendarry, code, results);
                    }
                }
                this.delegate.onJson(rendarry);
            } else if (this.delegate != null) {
                this.delegate.onJson(new JSONObject());
            }
        } else if (this.delegate != null) {
            this.delegate.onJson(JsonUtils.createStatusJson(1, "failed"));
        }
    }

    public void onBytes(byte[] outBytes) {
    }

    public QuestionsMergeCallback(Context context, ContextCallback delegate, String query) {
        super(context);
        this.delegate = delegate;
    }
}
