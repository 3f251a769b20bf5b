/*
 * Receives the server's reply to a saved answer. The reply must contain "save" and "stats"
 * objects; otherwise a toast reports the failure. On success, the save record gets a generated
 * "ans" code if it has none and is stored in the session. The stats are then written as a string
 * into "<questionId>.json" under "stats", and the fragment switches to the locked result view.
 * Byte replies are ignored.
 */
package app.question;

import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.sida.ui.ItemDatabase;
import app.storage.ContextCallback;

import app.json.JsonUtils;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class SaveResultCallback extends ContextCallback {

        public final QuestionTakerFragment fragment;

        public SaveResultCallback(QuestionTakerFragment fragment, FragmentActivity context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public void onBytes(byte[] data) {
        }

        @Override
        public void onText(String response) {

            JSONObject jo = ApiClientBase.parseJsonObject(response);
            JSONObject saveData = JsonUtils.getObject("save", jo);
            // questionStats is overwritten before the check, so a failed reply leaves it null and
            // showSavedResult will reread it from the file.
            fragment.questionStats = JsonUtils.getObject("stats", jo);

            if(jo == null || saveData == null || fragment.questionStats == null) {
                BaseApplication.showLongToast("Question Resault Saving Failed");
            }

            else {

                if (!saveData.has("code"))
                    saveData = JsonUtils.put(saveData, "code", ItemDatabase.newCode("ans"));

                fragment.getStorage().saveObject(null, saveData);

                //Save to file
                JSONObject questionRows = JsonUtils.parseObject(fragment.getStorage().readFile(fragment.questionId + ".json"));
                // A missing or unreadable file starts a new object; any other keys already in the
                // file are kept.
                if (questionRows == null) questionRows = new JSONObject();

                questionRows = JsonUtils.put(questionRows, "stats", fragment.questionStats.toString());

                fragment.getStorage().writeFile(questionRows.toString(), fragment.questionId + ".json");
                fragment.showSavedResult(saveData);
            }
        }
    }
