/*
 * Supplies the book list for each grade and the text for each book, point level and grade. A
 * non-empty file saved in storage wins; otherwise the default comes from the bundled asset
 * json/pp.json. The parsed asset lives in the static pointsJson, shared by all instances and
 * parsed by whichever of the constructor or loadPointText first finds it null.
 */
package app.datasettings;

import androidx.lifecycle.ViewModel;

import ir.apgol.sidaassistant.R;

import app.storage.StorageHelper;

import app.json.JsonUtils;

import org.json.JSONObject;

import static app.paths.BaseApplication.getStringOrEmpty;
import static app.sida.ui.AppStorage.readAsset;
import static app.json.JsonUtils.putJsonString;

public final class DataSettingsViewModel extends ViewModel{

    public static JSONObject pointsJson;
    public int grade;

    public DataSettingsViewModel(){
        if(pointsJson == null) pointsJson = JsonUtils.parseJsonObject(readAsset("json/pp.json"));
    }

    public static void deleteSavedText(int pointLevel, int grade, String bookKey) {
        // For example, level 2, grade 3 and "Farsi" give "Farsi_lv2_gr3.tosif"; loadPointText and
        // SaveClickListener build the same name.
        String savedTextFileName = bookKey + "_lv" + (pointLevel) + "_gr" + grade + ".tosif";
        StorageHelper.deleteFile(StorageHelper.getStoragePath() + "/" + savedTextFileName);
    }

    public static String loadPointText(int pointLevel, int grade, String bookKey) {
        String savedTextFileName = bookKey + "_lv" + (pointLevel) + "_gr" + grade + ".tosif";
        String savedText = StorageHelper.readStorageText(savedTextFileName);
        // An empty saved file counts as missing, so the default is used instead.
        if (savedText != null && savedText.length() >= 1) return savedText;
        // Falls back to the bundled defaults when nothing was saved.
        if(pointsJson == null) pointsJson = JsonUtils.parseJsonObject(readAsset("json/pp.json"));

        // Walks pointsJson[bookKey]["lv"+level]["gr_"+grade] and returns "" as soon as any step is
        // absent; for example, grade 3 looks up the key "gr_3".
        return pointsJson.has(bookKey) ? (JsonUtils.getJsonObject(bookKey, pointsJson).has("lv" + pointLevel) ? (JsonUtils.getJsonObject("lv" + pointLevel, JsonUtils.getJsonObject(bookKey, pointsJson)).has("gr_" + grade) ? JsonUtils.getString("gr_" + grade, JsonUtils.getJsonObject("lv" + pointLevel, JsonUtils.getJsonObject(bookKey, pointsJson))) : "") : "") : "";
    }

    /**
     * Keys are added in display order: grade 1 gets seven, grade 2 adds Hedye, grades 3 and up add
     * Motaleat, and grade 6 adds Tafakor and KarVaFanavari for eleven. No key contains an
     * underscore, which SaveClickListener's split of the tag relies on.
     */
    public static JSONObject buildBookNames(int grade) {
        JSONObject books = new JSONObject();
            putJsonString(books, "Quran", getStringOrEmpty(R.string.str_book_quran));
        if(grade >= 2) putJsonString(books, "Hedye", getStringOrEmpty(R.string.str_book_hedye));
        putJsonString(books, "Farsi", getStringOrEmpty(R.string.str_book_farsi));
        putJsonString(books, "Riazi", getStringOrEmpty(R.string.str_book_riazi));
        putJsonString(books, "Oloum", getStringOrEmpty(R.string.str_book_oloum));
        if(grade >= 3) putJsonString(books, "Motaleat", getStringOrEmpty(R.string.str_book_motaleat));
        if(grade >= 6) {
            putJsonString(books, "Tafakor", getStringOrEmpty(R.string.str_book_tafakor));
            putJsonString(books, "KarVaFanavari", getStringOrEmpty(R.string.str_book_fanavari));
        }
        putJsonString(books, "Honar", getStringOrEmpty(R.string.str_book_honar));
        putJsonString(books, "Tarbiat", getStringOrEmpty(R.string.str_book_tarbiat));
        putJsonString(books, "Shayestegi", getStringOrEmpty(R.string.str_book_shayestegi));
        return books;
    }
}
