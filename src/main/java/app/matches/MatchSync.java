/*
 * Local store and loader for match records kept in the DownloadItemBase database: saveMatch fills
 * in code, discussion, category and times before saving, and queryMatches reads back rows of
 * category Matches for one game, newest first. Static helpers read an encrypted per-match file to
 * check recorded answers and map a trophy type to a drawable. The inherited sync hooks only open
 * the database when data is ready and reject every item.
 */
package app.matches;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.paths.DeviceUtils;
import app.sida.ui.ViewUtils;
import app.storage.StorageHelper;
import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "UnusedAssignment"})
public class MatchSync extends DownloadItemBase {

    // Reads <matchCode>.xti from the files dir, decrypts it with the app's padded form of
    // DeviceUtils.lastCachedText and turns the text into JSON; a failed decrypt passes a null
    // string to toJsonObject, and decoded bytes use the platform default charset.
    public static JSONObject loadMatchFile(String matchCode) {
        byte[] matchEncoded = StorageHelper.readFilesDirBytes(matchCode + ".xti");
        byte[] matchDecoded = JsonUtils.decrypt(RaldaLiaApp.getApp().padKey(DeviceUtils.lastCachedText), matchEncoded);
        String matchStrings = matchDecoded == null ? null : new String(matchDecoded);
        return JsonUtils.toJsonObject(matchStrings);
    }

    public static int trophyIconFor(JSONObject jsonTrophy) {
        String trophyType = jsonTrophy == null ? null : JsonUtils.getString("type", jsonTrophy);
        // Only exact, case-sensitive "gold" and "diamond" pick their own icon; null JSON, a
        // missing type, "silver" or any other value all give silver.
        if (trophyType == null) return R.drawable.img_trophy_silver;
        else if (trophyType.equals("silver")) return R.drawable.img_trophy_silver;
        else if (trophyType.equals("gold" )) return R.drawable.img_trophy_gold;
        else if (trophyType.equals("diamond")) return R.drawable.img_trophy_diamond;

        return R.drawable.img_trophy_silver;
    }



    // Loader
    public final JSONObject queryMatches(int limitIndex, int startIndex, String gameName) {
        // Joins three conditions with AND: content like the game name, category Matches, and
        // content not like the user's own code twice around a % wildcard, then orders by _create
        // newest first. A null game name returns null without a query.
        if (gameName == null) return null;

        final String myUserCode = RaldaLiaApp.profileModel.getUserCode();
        String matchSql = database.contentLike(gameName);
        matchSql = ViewUtils.newBuilderWith(matchSql, " AND ").append(database.categoryWhere("Matches")).toString();
        matchSql = ViewUtils.newBuilderWith(matchSql, " AND ").append(database.contentNotLike(myUserCode+"%"+myUserCode)).toString();
        matchSql = ViewUtils.concatStrings(matchSql, " ORDER By `_create` DESC ");

        String limitSql = "";
        // Limit and offset are added only for values of 1 or more: (100, 0) gives "LIMIT 100 " and
        // (100, 20) gives "LIMIT 100 OFFSET 20".
        if (limitIndex >= 1) limitSql += ViewUtils.concatIntText("LIMIT ", limitIndex, " ");
        if (startIndex >= 1) limitSql += "OFFSET " + startIndex;

        return database.findByCode(null, "*", matchSql, limitSql);
    }



    // Validator
    public static boolean isAnswerCorrect(String matchCode, String answerChar) {
        // Loads the decrypted match file and looks up the entry keyed by answerChar; it returns
        // true when that entry has either a correct or a wrong key, so any recorded answer counts.
        // Null arguments, an unreadable file or a missing entry give false.
        if (matchCode == null || answerChar == null) return false;
        JSONObject jsonMatchData = MatchSync.loadMatchFile(matchCode);
        if (jsonMatchData == null) return false;
        JSONObject jsonAnswerData = JsonUtils.getJsonObject(answerChar, jsonMatchData);
        if (jsonAnswerData == null) return false;
        return jsonAnswerData.has("correct") || jsonAnswerData.has("wrong");
    }



    // CRUD
    public final JSONObject findMatch(String matchCode) {
        // Looks up a single row by its code; a null code returns null.
        if (matchCode == null) return null;
        final String whereClause = database.codeWhere(matchCode);
        return database.findByWhere(null, whereClause);
    }

    public final int countMatches(String gameName) {
        // Queries with limit 100 and no offset. The count is the number of top-level keys in the
        // result, 0 when it is null.
        JSONObject matchesFound = queryMatches(100, 0, gameName);
        return matchesFound == null ? 0 : matchesFound.length();
    }

    public final void saveMatch(String matchCode, JSONObject matchJson) {
        // A match with no game key is not saved at all. Missing fields are filled: code from the
        // argument, discussion copied from game, and category Matches so that queryMatches can
        // find it.
        if (matchCode == null || matchJson == null) return;
        if (!matchJson.has("game")) return;
        if (!matchJson.has("code")) matchJson = JsonUtils.putValue(matchJson, "code", matchCode);
        if (!matchJson.has("discussion")) matchJson = JsonUtils.putValue(matchJson, "discussion", JsonUtils.getString("game", matchJson));
        if (!matchJson.has("category")) matchJson = JsonUtils.putValue(matchJson, "category", "Matches");

        // getLong gives -1 when there is no usable time, and the current time in seconds is used
        // instead; create and edit both take this value unless already present.
        long itemCreateTime = JsonUtils.getLong("time", matchJson);
        if (itemCreateTime == -1) itemCreateTime = DeviceUtils.currentTimeSeconds();
        if (!matchJson.has("create")) matchJson = JsonUtils.putValue(matchJson, "create", itemCreateTime);
        if (!matchJson.has("edit")) matchJson = JsonUtils.putValue(matchJson, "edit", Long.valueOf(itemCreateTime));

        database.saveItem(null, matchJson);
    }




    // ------------------------------------------------------------------------------------
    // DownloadItemBase -> Abstract-Override
    // ------------------------------------------------------------------------------------

    @Override
    public final String getStoragePrefix() {
        // Fixed prefix and broadcast action this store hands to DownloadItemBase.
        return "bravitra";
    }

    @Override
    public final String getBroadcastAction() {
        return "bravitra.sync.action";
    }

    @Override
    public final void onDataReady() {
        // Opens the inherited database once the base class reports the data ready.
        openDatabase();
    }

    @Override
    public final boolean canAccess(JSONObject currentUser, JSONObject jsonObject) {
        // canAccess, isValid and applyItem all return false for every input.
        return false;
    }

    @Override
    public final boolean isValid(JSONObject jsonObject) {
        return false;
    }

    @Override
    public final boolean applyItem(JSONObject jsonObject) {
        return false;
    }



}
