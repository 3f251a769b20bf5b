/*
 * Base for item stores built on OfflineDataStore that keep an encrypted access object per storage
 * prefix, read item JSON fields through null-tolerant static helpers, and map posters and attached
 * files to local paths, starting downloads when a file is missing. init must run first: it calls
 * loadJson, then the inherited loadData, then the subclass hook onDataReady, once only. Per-item
 * view marks stored with putLongValue feed SQL counts over the `_Items` table that find entries
 * edited after the last view. applySettings merges server settings into cachedData, rewrites the
 * access file and reloads jsonData. sendUpdateAsync applies an item off the caller's thread and
 * broadcasts the subclass action when that succeeds.
 */
package app.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.ItemDatabase;
import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

public abstract class DownloadItemBase extends OfflineDataStore {

    /**
     * Access data parsed by loadJson; it is left unchanged when parsing or seeding throws, so it
     * is null until a load succeeds.
     */
    public JSONObject jsonData;

    public final void init() {
        if (initialized) {
            return;
        }
        // The flag is set before any loading, so a second call returns at once even if a later
        // step throws.
        initialized = true;
        loadJson();
        loadData();
        onDataReady();
    }

    /**
     * Reads the encrypted account file named prefix_accountFileName under fallonDir; when nothing
     * can be read it seeds a one-key object, writes it with writeAcFile for this prefix and uses
     * it as jsonData.
     */
    public final void loadJson() {
        AppStorage storage = RaldaLiaApp.storage;
        String text = storage.readEncrypted(storage.fallonDir + "/" + getStoragePrefix() + "_" + storage.accountFileName);
        if (text == null) {
            JSONObject obj;
            try {
                obj = new JSONObject();
                obj.put("-Init-", "Done");
                RaldaLiaApp.storage.writeAcFile(obj.toString(), getStoragePrefix());
                jsonData = obj;
            } catch (Exception e2) {}
        } else {
            try {
                jsonData = new JSONObject(text);
            } catch (Exception e3) {}
        }
    }

    public abstract void onDataReady();

    public abstract String getBroadcastAction();

    public abstract String getStoragePrefix();

    /**
     * Default denies access; subclasses override to grant it.
     */
    public boolean canAccess(JSONObject user, JSONObject item) {
        return false;
    }

    // Without an override, an item is valid when it is unlocked.
    public boolean isValid(JSONObject item) {
        return isUnlocked(item);
    }

    /**
     * Returns false unless overridden, so by default isValid also returns false for every item.
     */
    public boolean isUnlocked(JSONObject item) {
        return false;
    }

    /**
     * Default treats the remote copy as never newer than the local one.
     */
    public boolean isNewer(JSONObject local, JSONObject remote) {
        return false;
    }

    public abstract boolean applyItem(JSONObject item);

    /**
     * Returns the local poster path only when a non-empty file exists in the images directory
     * under the poster's base name; otherwise returns null and, when autoDownload is set and the
     * network is up, starts a download to that path. Example: poster "uploads/x/p.jpg" maps to
     * imagesPath("p.jpg"), so a later call returns that path once the download has written it.
     */
    public static String getPosterPath(JSONObject data, boolean autoDownload) {
        String poster = getString2("poster", data);
        // The literal text "null" counts as no poster.
        if ("null".equals(poster)) {
            poster = null;
        }
        if (poster == null) return null;
        String localPath = RaldaLiaApp.storage.imagesPath(new File(poster).getName());
        File localFile = new File(localPath);
        if (localFile.exists()) {
            // An empty file is a broken download: remove it and fetch it again
            if (localFile.length() == 0) {
                localFile.delete();
                if (autoDownload && DeviceUtils.isNetworkConnected()) {
                    String url = ApiClientBase.toFullUrl(poster);
                    String name = localFile.getName();
                    ApiClientBase.startDownload(
                        url, RaldaLiaApp.storage.imagesPath(name), ApiClientBase.newDownloadTask(), null
                    );
                }
                return null;
            }
            return localFile.getAbsolutePath();
        } else if (autoDownload && DeviceUtils.isNetworkConnected()) {
            String url = ApiClientBase.toFullUrl(poster);
            String name = localFile.getName();
            ApiClientBase.startDownload(
                url, RaldaLiaApp.storage.imagesPath(name), ApiClientBase.newDownloadTask(), null
            );
        }
        return null;
    }

    /**
     * Items without an "edit" field never count as changed. Otherwise it counts rows under the
     * item's discussion or category whose `_edit` time is greater than the stored view mark, and
     * reports true on at least one.
     */
    public final boolean hasUnseenEdit(JSONObject item) {
        if (!item.has("edit")) return false;
        String code = getCode(item);
        long lastView = getLongValue(code + "_LastView");
        // A missing or non-positive mark is raised to 1, so any row with an edit time above 1
        // counts as unseen.
        if (lastView <= 0L) lastView = 1L;
        StringBuilder strBld = new StringBuilder("(");
        strBld.append(ItemDatabase.discussionWhere(code));
        strBld.append(" OR ");
        strBld.append(ItemDatabase.categoryWhere(code));
        // The parentheses group the two OR branches so the `_edit` condition applies to both.
        strBld.append(")");
        String query = strBld + " AND `_edit`>" + lastView;
        int count = database.count("_Items", "_code", query);
        if (count >= 1) return true;
        return false;
    }

    /**
     * Negative times are clamped to 0 and the mark only moves forward. The stored mark is time +
     * 1, so the `_edit >` queries in this class also skip rows edited at exactly time + 1.
     * Example: markViewed(code, 500) stores 501; a later call with 500 or 501 fails the time > 501
     * test and changes nothing, while 502 stores 503.
     */
    public final void markViewed(String itemCode, long time) {
        if (time < 1) time = 0;
        long lastView = getLongValue(itemCode + "_LastView");
        if (time > lastView) {
            putLongValue(ViewUtils.concatStrings(itemCode, "_LastView"), 1 + time);
            // The per-prefix LastSeenItem value keeps the largest raw time passed, without the +
            // 1.
            if (time > getLongValue(getStoragePrefix().concat("LastSeenItem"))) {
                putLongValue(getStoragePrefix().concat("LastSeenItem"), time);
            }
        }
    }

    /**
     * A null path does nothing; otherwise loading and any download go through loadImageInto.
     */
    public final void showFile(String filePath, String fullUrl, ImageView target, ProgressBar progressBar) {
        if (filePath == null) return;
        loadImageInto(new File(filePath), fullUrl, target, progressBar);
    }

    /**
     * Uses the cached poster without starting a download; if the poster is not cached, or decoding
     * throws, it hands the poster file and its absolute URL to loadImageInto, which downloads and
     * then shows it.
     */
    public final void showPoster(JSONObject data, ImageView target) {
        if (getPosterFileName(data) == null) return;
        String localPath = getPosterPath(data, false);
        if (localPath != null) {
            try {
                target.setImageBitmap(BitmapFactory.decodeFile(localPath));
            } catch (Exception e) {
                // The unreadable file is deleted first so loadImageInto takes its download branch
                // instead of decoding the same file again.
                new File(localPath).delete();
                File posterFile = new File(getPosterFileName(data));
                loadImageInto(posterFile, getPosterUrl(data), target, null);
            }
        } else {
            File posterFile = new File(getPosterFileName(data));
            loadImageInto(posterFile, getPosterUrl(data), target, null);
        }
    }

    /**
     * Files live under getStoragePrefix()/key and are read and written encrypted.
     */
    public final String readFile(String key) {
        String path = getStoragePrefix() + "/" + key;
        return RaldaLiaApp.storage.readEncrypted(path);
    }

    public final void writeFile(String data, String key) {
        String path = getStoragePrefix() + "/" + key;
        RaldaLiaApp.storage.writeEncrypted(data, path);
    }

    /**
     * With no target view nothing happens. An existing file is decoded straight into the view. A
     * missing file is downloaded, and a receiver on the download progress broadcast calls this
     * method again once that URL finishes. This time the file exists, so the image is shown.
     */
    public final void loadImageInto(File pathObj, String downloadUrl, final ImageView target, final ProgressBar progressBar) {
        if (target == null) return;
        final String path = pathObj.getAbsolutePath();
        if (pathObj.exists()) {
            try {
                target.setImageBitmap(BitmapFactory.decodeFile(path));
            } catch (Exception e) {
                pathObj.delete();
                // After the delete the file no longer exists, so this call starts a fresh download
                // instead of decoding again.
                loadImageInto(pathObj, downloadUrl, target, progressBar);
            }
        } else {
            final String effectiveUrl;
            if (downloadUrl == null) {
                // Without a URL, one is built from the file's base name with toFullUrl.
                downloadUrl = ApiClientBase.toFullUrl(pathObj.getName());
            }
            // The anonymous receiver can only capture effectively final locals, so the URL is
            // copied out of the reassigned parameter.
            effectiveUrl = downloadUrl;
            // Shows the image once its download has finished
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String link = intent.getExtras().getString("link");
                    // Broadcasts for downloads still running, aborted, or carrying no link are
                    // ignored.
                    if (!intent.hasExtra("finish") || intent.hasExtra("abort") || link == null)
                        return;
                    // Every download shares one broadcast action, so each receiver reacts only to
                    // its own URL.
                    if (!link.equals(effectiveUrl)) return;
                    // Unregistering before the reload makes the receiver fire at most once for
                    // this image.
                    context.unregisterReceiver(this);
                    File fileObj = new File(path);
                    ImageView img = target;
                    ProgressBar pb = progressBar;
                    loadImageInto(fileObj, effectiveUrl, img, pb);
                }
            };
            IntentFilter filter = new IntentFilter("ir.fallon.download_progress");
            BaseApplication.registerAutoUnregisterReceiver(receiver, filter);
            String absolutePath = pathObj.getAbsolutePath();
            RequestTask task = null;
            // A download task with the progress bar attached is made only when a bar is given;
            // otherwise null is passed as the task.
            if (progressBar != null) {
                task = ApiClientBase.newDownloadTask();
                task.setProgressBar(progressBar);
            }
            ApiClientBase.startDownload(downloadUrl, absolutePath, task, null);
        }
    }

    // Discount percent (at most 100), inherited from the parent chain when the item has none
    public final long getOffCent(JSONObject item) {
        // A null item gives 0. Negative values are not raised, only capped at 100. Example: item
        // off_cent "" whose parent has off_cent "150" parses to 0, walks to the parent and returns
        // 100.
        if (item == null) return 0L;
        String tempBlob = getString2("off_cent", item);
        int result = 0;
        if (tempBlob != null && tempBlob.length() >= 1) {
            result = StringUtils.parseInt(tempBlob);
        }
        result = Math.min(result, 100);
        // Only a zero result (missing, empty or "0") falls through to the parent or category; the
        // recursion stops at an item with no parent code or an unknown code.
        if (result != 0) return result;
        String parentCode = getParentOrCategory(item);
        if (parentCode == null) return result;
        JSONObject parent = getItem(parentCode);
        if (parent == null) return result;
        return getOffCent(parent);
    }

    /**
     * Uses the same view mark and OR grouping as hasUnseenEdit, with a mark of zero or less raised
     * to 1, but narrows the count to lesson content.
     */
    public final int countNewLessons(String itemCode) {
        long lastView = getLongValue(itemCode + "_LastView");
        long time = lastView;
        if (time <= 0L) time = 1L;
        StringBuilder strBld = new StringBuilder("(");
        strBld.append(ItemDatabase.discussionWhere(itemCode));
        strBld.append(" OR ");
        strBld.append(ItemDatabase.categoryWhere(itemCode));
        strBld.append(")");
        // Counts lesson rows among the item's discussion and category entries whose edit time is
        // after the stored view mark.
        String query = strBld + " AND `_edit`>" + time;
        // The edit-time condition becomes the start of a new builder so the lesson filter is
        // joined with AND.
        strBld = ViewUtils.newBuilderWith(query, " AND ");
        strBld.append(ItemDatabase.contentLike("input_type_lesson"));
        return database.count("_Items", "_code", strBld.toString());
    }

    /**
     * Builds a quoted, comma-separated code list for an SQL IN clause: the item's own code, then
     * codes reached by following "template" links and then "cloning_template" links. Example: A
     * with template B, and B with template C, gives "'A' , 'B' , 'C'". Each code is appended as
     * "'X' , ", and the trailing " ," is cut at the end.
     */
    public final String buildTemplateCodes(String itemCode) {
        String codes = ViewUtils.concatThreeBuilder("'", itemCode, "' , ");
        JSONObject item = getItem(itemCode);
        String results;
        if (item != null && (item.has("template") || item.has("cloning_template"))) {
            String cloningTemplate = JsonUtils.optString("cloning_template", item);
            String template = JsonUtils.optString("template", item);
            JSONObject parentItem = getItem(template);
            results = "";
            // Each chain stops at the first code that is not found or an item with no "code"
            // field.
            for (; parentItem != null; parentItem = getItem(JsonUtils.optString("template", parentItem))) {
                String parentCode = JsonUtils.optString("code", parentItem);
                if (parentCode == null) break;
                results = ViewUtils.concatFour(results, "'", parentCode, "' , ");
            }
            // The template value can also be parsed as a JSON object whose keys are item codes;
            // each key starts its own template chain.
            String[] templateObjects = JsonUtils.keys(JsonUtils.parseJson(template));
            if (templateObjects != null) {
                for (String key : templateObjects) {
                    JSONObject child = getItem(key);
                    while (child != null) {
                        String tCode = JsonUtils.optString("code", child);
                        if (tCode == null) break;
                        results = ViewUtils.concatFour(results, "'", tCode, "' , ");
                        key = JsonUtils.optString("template", child);
                        child = getItem(key);
                    }
                }
            }
            // The same two passes repeat for cloning_template, following "cloning_template" links
            // instead.
            JSONObject cloningItem = getItem(cloningTemplate);
            for (; cloningItem != null; cloningItem = getItem(JsonUtils.optString("cloning_template", cloningItem))) {
                String parentCode = JsonUtils.optString("code", cloningItem);
                if (parentCode == null) break;
                results = ViewUtils.concatFour(results, "'", parentCode, "' , ");
            }
            String[] cloningObjects = JsonUtils.keys(JsonUtils.parseJson(cloningTemplate));
            if (cloningObjects != null) {
                for (String key : cloningObjects) {
                    JSONObject child = getItem(key);
                    while (child != null) {
                        String tCode = JsonUtils.optString("code", child);
                        if (tCode == null) break;
                        results = ViewUtils.concatFour(results, "'", tCode, "' , ");
                        key = JsonUtils.optString("cloning_template", child);
                        child = getItem(key);
                    }
                }
            }
            // An item that lists templates but resolves to no codes yields only its own code.
            if (results.length() == 0) {
                results = null;
            }
        } else {
            results = null;
        }
        if (results != null) {
            codes = ViewUtils.concatStrings(codes, results);
        }
        codes = codes.trim();
        // Drop the trailing " ,"
        return codes.substring(0, codes.length() - 2);
    }

    /**
     * Picks the last locally stored file key of the item's "file" map, and only if there is none,
     * the last local key of "file_link". The entry under that key gets name, path and link fields,
     * taken from the file map first and the link map second; null means no local file was found.
     * Secure and plain entries are both considered.
     */
    public static JSONObject findLastFile(JSONObject item) {
        if (item == null) return null;
        // Keys are gathered into a JSONObject so duplicates collapse and JsonUtils.keys gives the
        // order that "last" refers to.
        JSONObject storedFiles = new JSONObject();
        String[] storedKeys = getFileKeys(null, item, false, true);
        if (storedKeys != null) {
            for (String k : storedKeys) {
                if (AppStorage.isLocalFile(k)) {
                    storedFiles = JsonUtils.putValue(storedFiles, k, Boolean.TRUE);
                }
            }
            if (storedFiles.length() != 0) {
                storedKeys = JsonUtils.keys(storedFiles);
            } else {
                storedKeys = null;
            }
        }
        JSONObject linksMap = new JSONObject();
        String[] linkKeys = getFileLinkKeys(null, item, false, true);
        if (linkKeys != null) {
            for (String lk : linkKeys) {
                if (AppStorage.isLocalFile(lk)) {
                    linksMap = JsonUtils.putValue(linksMap, lk, Boolean.TRUE);
                }
            }
            if (linksMap.length() != 0) {
                linkKeys = JsonUtils.keys(linksMap);
            } else {
                linkKeys = null;
            }
        }
        String selectedKey = null;
        if (storedKeys != null && storedKeys.length > 0) {
            selectedKey = storedKeys[storedKeys.length - 1];
        }
        if (selectedKey == null && linkKeys != null && linkKeys.length > 0) {
            selectedKey = linkKeys[linkKeys.length - 1];
        }
        JSONObject result = null;
        if (item.has("file")) {
            JSONObject filesObj = JsonUtils.optObject("file", item);
            if (filesObj != null && filesObj.length() != 0 && filesObj.has(selectedKey)) {
                JSONObject entry = JsonUtils.optObject(selectedKey, filesObj);
                if (entry != null) {
                    String typeVal = JsonUtils.optString("type", entry);
                    // resolvePath needs a MIME type, so an entry with none uses the generic
                    // unknown-file type.
                    if (typeVal == null) typeVal = "application/x-unknown-file";
                    try {
                        entry.put("name", selectedKey);
                        entry.put("path", RaldaLiaApp.storage.resolvePath(selectedKey, typeVal));
                        entry.put("link", ApiClientBase.toAbsoluteUrl(selectedKey));
                    } catch (Exception e) {}
                    result = entry;
                }
            }
        }
        // The link map is checked only when the file map gave no entry for the chosen key.
        if (result == null && item.has("file_link")) {
            JSONObject linksObj = JsonUtils.optObject("file_link", item);
            if (linksObj != null && linksObj.length() != 0 && linksObj.has(selectedKey)) {
                JSONObject entry = JsonUtils.optObject(selectedKey, linksObj);
                if (entry != null) {
                    // A link key is itself the download URL, so its base name becomes the name and
                    // the external storage path, and the key is stored as the link.
                    String baseName = new File(selectedKey).getName();
                    try {
                        entry.put("name", baseName);
                        entry.put("path", RaldaLiaApp.storage.externalPath(baseName));
                        entry.put("link", selectedKey);
                    } catch (Exception e) {}
                    result = entry;
                }
            }
        }
        return result;
    }

    public static String getTitle(JSONObject obj) {
        return getString2("title", obj);
    }

    public static String getText(JSONObject obj) {
        return getString2("text", obj);
    }

    public static String getCode(JSONObject obj) {
        return getString2("code", obj);
    }

    public static String getDiscussion(JSONObject obj) {
        return getString2("discussion", obj);
    }

    public static String getWriter(JSONObject obj) {
        return getString2("writer", obj);
    }

    // The user price wins over the base price when it is set
    public static long getPrice(JSONObject obj) {
        String base = getString2("price", obj);
        String edited = getString2("uprice", obj);
        long basePrice;
        if (base == null || base.length() < 1) basePrice = 0L;
        else basePrice = StringUtils.parseLong(base);
        // Example: price "1000" with uprice "800" gives 800; with uprice "0", "" or absent it
        // gives 1000; an empty price counts as 0.
        if (edited == null) return basePrice;
        long editedPrice;
        if (edited.length() >= 1) editedPrice = StringUtils.parseLong(edited);
        else editedPrice = 0L;
        if (editedPrice > 0) return editedPrice;
        return basePrice;
    }

    public static long getCreateTime(JSONObject obj) {
        String timeStr = getString2("create", obj);
        long result = -1;
        // -1 marks a missing or unparseable create time.
        if (timeStr == null) return result;
        try {
            result = Long.parseLong(timeStr);
        } catch (Exception ignored) {}
        return result;
    }

    public static boolean isWriter(String user, JSONObject obj) {
        // A null user means the current profile's user code; an item with no writer is never
        // owned.
        if (user == null) {
            user = RaldaLiaApp.profileModel.getUserCode();
        }
        String writer = getWriter(obj);
        if (writer == null) return false;
        else return writer.equals(user);
    }

    // Turns a map of code -> item into an array of items, each carrying its code
    public static JSONObject[] splitItems(JSONObject arr) {
        // Works on the passed map in place: non-object values are removed and each object gets its
        // map key written as "code". A null or empty key list returns null.
        String[] sKeys = JsonUtils.keys(arr);
        if (sKeys == null) return null;
        if (sKeys.length == 0) return null;
        for (String key : sKeys) {
            JSONObject obj = JsonUtils.optObject(key, arr);
            if (obj == null) {
                arr.remove(key);
            } else {
                arr = JsonUtils.putValue(arr, key, JsonUtils.putValue(obj, "code", key));
            }
        }
        JSONObject[] results = new JSONObject[sKeys.length];
        sKeys = JsonUtils.keys(arr);
        int index1 = 0;
        for (String key : sKeys) {
            results[index1] = JsonUtils.optObject(key, arr);
            index1++;
        }
        return results;
    }

    /**
     * Moves every key containing "-files[]" or "-poster" after its first character, with a
     * non-null value, into a second object and removes it from the input. Returns {remaining
     * input, moved entries}. Example: "img-poster" moves, while "-poster" stays because its match
     * is at index 0.
     */
    public static JSONObject[] splitPosterFiles(JSONObject obj) {
        JSONObject[] results = new JSONObject[2];
        String[] keys = JsonUtils.keys(obj);
        JSONObject fileJson = new JSONObject();
        if (keys != null) {
            for (String key : keys) {
                String matchPattern = "-files[]";
                int index = key.indexOf(matchPattern);
                // The assignment inside the condition switches the pattern to "-poster"; the !=
                // null test is always true and only lets the assignment sit in the expression.
                if (index >= 1 || ((matchPattern = "-poster") != null && key.indexOf(matchPattern) >= 1)) {
                    Object val = JsonUtils.getValue(key, obj);
                    if (val != null) {
                        fileJson = JsonUtils.putValue(fileJson, key, val);
                        obj.remove(key);
                    }
                }
            }
        }
        results[0] = obj;
        results[1] = fileJson;
        return results;
    }

    /**
     * The settings and user_settings parts are stripped of meta fields, merged into cachedData
     * with user_settings keys overwriting equal settings keys, and the settings file is rewritten
     * after each part. An access part replaces the access file and reloads jsonData. Returns true
     * if access was present, else true only if at least one settings part was present.
     */
    public final boolean applySettings(JSONObject data) {
        JSONObject settingsPart = JsonUtils.optObject("settings", data);
        boolean changed = true;
        boolean saved;
        if (settingsPart != null) {
            removeMetaFields(settingsPart);
            String[] keys = JsonUtils.keys(settingsPart);
            if (keys != null) {
                for (String key : keys) {
                    cachedData = JsonUtils.putValue(cachedData, key, JsonUtils.getValue(key, settingsPart));
                }
            }
            RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
            saved = true;
        } else {
            saved = false;
        }
        JSONObject userSettingsPart = JsonUtils.optObject("user_settings", data);
        if (userSettingsPart != null) {
            removeMetaFields(userSettingsPart);
            String[] keys = JsonUtils.keys(userSettingsPart);
            if (keys != null) {
                for (String key : keys) {
                    cachedData = JsonUtils.putValue(cachedData, key, JsonUtils.getValue(key, userSettingsPart));
                }
            }
            RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
            saved = true;
        }
        JSONObject accessPart = JsonUtils.optObject("access", data);
        if (accessPart != null) {
            removeMetaFields(accessPart);
            RaldaLiaApp.storage.writeAcFile(accessPart.toString(), getStoragePrefix());
            loadJson();
        } else {
            changed = saved;
        }
        return changed;
    }

    /**
     * Each listed key holds either a map of rows or an array of rows. Rows pass through
     * ItemDatabase.toRow and are saved to the given table only when they have a `_code`. Returns
     * true if any row was saved.
     */
    public final boolean saveItemsFromKeys(JSONObject arr, String[] keys, String table) {
        boolean saved = false;
        for (String key : keys) {
            JSONObject obj = JsonUtils.optObject(key, arr);
            JSONArray objArr = JsonUtils.optArray(key, arr);
            // The key is removed from arr before its rows are saved, so arr ends up without every
            // listed key.
            arr.remove(key);
            // A null key set means the value is not an object, which sends the work to the array
            // branch.
            String[] keySet = JsonUtils.keys(obj);
            if (keySet != null) {
                for (String key1 : keySet) {
                    try {
                        JSONObject item = ItemDatabase.toRow(JsonUtils.optObject(key1, obj));
                        String code = JsonUtils.optString("_code", item);
                        if (item != null && code != null) {
                            database.saveItem(table, item);
                            saved = true;
                        }
                    } catch (Exception ignored) {}
                }
            } else if (objArr != null) {
                for (int i = 0; i <= objArr.length() - 1; i++) {
                    JSONObject item = ItemDatabase.toRow(JsonUtils.getObjectAt(objArr, i));
                    String code = JsonUtils.optString("_code", item);
                    if (item != null && code != null) {
                        database.saveItem(table, item);
                        saved = true;
                    }
                }
            }
        }
        return saved;
    }

    /**
     * Returns the item's "file" map, or null when it is missing or empty, so callers need only a
     * null check.
     */
    public static JSONObject getFileObject(JSONObject item) {
        if (item == null) return null;
        JSONObject files = JsonUtils.optObject("file", item);
        if (files == null) return null;
        if (files.length() == 0) return null;
        return files;
    }

    /**
     * filterBoth accepts every entry; otherwise secureOnly keeps only entries with a "secure" key
     * and false keeps only those without one. typeFilter is a substring test on "type": "video"
     * matches "video/mp4". Null is returned instead of an empty array.
     */
    public static String[] getFileKeys(String typeFilter, JSONObject item, boolean secureOnly, boolean filterBoth) {
        if (item == null) return null;
        JSONObject filtered = new JSONObject();
        if (!item.has("file")) return null;
        JSONObject fileObj = JsonUtils.optObject("file", item);
        if (fileObj == null) return null;
        if (fileObj.length() == 0) return null;
        String[] keys = JsonUtils.keys(fileObj);
        for (String k : keys) {
            JSONObject entry = JsonUtils.optObject(k, fileObj);
            if (entry == null) continue;
            if (filterBoth) {
                // Secure and plain entries are both accepted
            } else if (secureOnly) {
                if (!entry.has("secure")) continue;
            } else if (entry.has("secure")) continue;
            if (typeFilter != null) {
                String type = JsonUtils.optString("type", entry);
                if (type == null || !type.contains(typeFilter)) continue;
            }
            filtered = JsonUtils.putValue(filtered, k, Boolean.TRUE);
        }
        keys = JsonUtils.keys(filtered);
        if (keys == null) return null;
        if (keys.length == 0) return null;
        return keys;
    }

    /**
     * Here item is the file map itself, keyed by file key. The entry found gets name, a local path
     * built from its type, and an absolute link added to it.
     */
    public static JSONObject getFileEntry(String key, JSONObject item) {
        if (item == null) return null;
        if (item.length() == 0) return null;
        if (item.has(key)) {
            JSONObject entry = JsonUtils.optObject(key, item);
            if (entry == null) return null;
            String type = JsonUtils.optString("type", entry);
            if (type == null) type = "application/x-unknown-file";
            try {
                entry.put("name", key);
                entry.put("path", RaldaLiaApp.storage.resolvePath(key, type));
                entry.put("link", ApiClientBase.toAbsoluteUrl(key));
            } catch (Exception ignored) {}
            return entry;
        }
        else return null;
    }

    public static JSONObject getFileLinkObject(JSONObject item) {
        if (item == null) return null;
        JSONObject files = JsonUtils.optObject("file_link", item);
        if (files == null) return null;
        if (files.length() == 0) return null;
        return files;
    }

    /**
     * Same filtering as getFileKeys, applied to the "file_link" map.
     */
    public static String[] getFileLinkKeys(String typeFilter, JSONObject item, boolean secureOnly, boolean filterBoth) {
        if (item == null) return null;
        JSONObject filtered = new JSONObject();
        if (!item.has("file_link")) return null;
        JSONObject fileObj = JsonUtils.optObject("file_link", item);
        if (fileObj == null) return null;
        if (fileObj.length() == 0) return null;
        String[] keys = JsonUtils.keys(fileObj);
        for (String k : keys) {
            JSONObject entry = JsonUtils.optObject(k, fileObj);
            if (entry == null) continue;
            if (filterBoth) {
                // Secure and plain entries are both accepted
            } else if (secureOnly) {
                if (!entry.has("secure")) continue;
            } else if (entry.has("secure")) continue;
            if (typeFilter != null) {
                String type = JsonUtils.optString("type", entry);
                if (type == null || !type.contains(typeFilter)) continue;
            }
            filtered = JsonUtils.putValue(filtered, k, Boolean.TRUE);
        }
        keys = JsonUtils.keys(filtered);
        if (keys == null) return null;
        if (keys.length == 0) return null;
        return keys;
    }

    /**
     * Here item is the link map itself; the entry gets its base name, an external storage path and
     * the key as its link.
     */
    public static JSONObject getFileLinkEntry(String key, JSONObject item) {
        if (item == null) return null;
        if (item.length() == 0) return null;
        if (item.has(key)) {
            JSONObject entry = JsonUtils.optObject(key, item);
            if (entry == null) return null;
            String baseName = new File(key).getName();
            if (baseName == null) return null;
            try {
                entry.put("name", baseName);
                entry.put("path", RaldaLiaApp.storage.externalPath(baseName));
                entry.put("link", key);
            } catch (Exception ignored) {}
            return entry;
        }
        else return null;
    }

    public static String getPosterUrl(JSONObject obj) {
        if (obj == null) return null;
        if (!obj.has("poster")) return null;
        String posterVal = JsonUtils.optString("poster", obj);
        if (posterVal == null) return null;
        return ApiClientBase.toAbsoluteUrl(posterVal);
    }

    /**
     * This is the same images-directory path that getPosterPath checks and downloads to.
     */
    public static String getPosterFileName(JSONObject obj) {
        if (obj == null) return null;
        if (!obj.has("poster")) return null;
        String posterVal = JsonUtils.optString("poster", obj);
        if (posterVal == null) return null;
        return RaldaLiaApp.storage.imagesPath(new File(posterVal).getName());
    }

    /**
     * Strips identity and timestamp fields in place and returns the same object, so those fields
     * are not merged into settings or written to the access file.
     */
    public static JSONObject removeMetaFields(JSONObject obj) {
        if (obj.has("id")) {
            obj.remove("id");
        }
        if (obj.has("code")) {
            obj.remove("code");
        }
        if (obj.has("writer")) {
            obj.remove("writer");
        }
        if (obj.has("category")) {
            obj.remove("category");
        }
        if (obj.has("discussion")) {
            obj.remove("discussion");
        }
        if (obj.has("edit")) {
            obj.remove("edit");
        }
        if (obj.has("create")) {
            obj.remove("create");
        }
        return obj;
    }

    /**
     * A "parent" key takes precedence over "category", even when parent holds no usable value.
     */
    public static String getParentOrCategory(JSONObject obj) {
        if (obj == null) return null;
        if (obj.has("parent")) return getString2("parent", obj);
        else return getString2("category", obj);
    }

    public static boolean getBoolean(String key, JSONObject obj) {
        if (obj == null) return false;
        if (!obj.has(key)) return false;
        return JsonUtils.optBoolean(key, obj);
    }

    /**
     * -1 is returned when the object is null or the key is absent.
     */
    public static int getInt(String key, JSONObject obj) {
        if (obj == null) return -1;
        if (!obj.has(key)) return -1;
        return JsonUtils.optInt(key, obj);
    }

    /**
     * Null key, null object or missing key all give null, which the other getters pass on.
     */
    public static String getString2(String key, JSONObject obj) {
        if (key == null || obj == null) return null;
        if (!obj.has(key)) return null;
        else return JsonUtils.optString(key, obj);
    }

    public static String getHeading(JSONObject obj) {
        return getString2("title", obj);
    }

    /**
     * The parameter is the item handed to applyItem; it runs on a new thread, and the subclass
     * broadcast goes to this package only when applyItem returns true. Exceptions end the thread
     * without any broadcast.
     */
    public final void sendUpdateAsync(JSONObject broadcastAction) {
        Thread runnable = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    result = applyItem(broadcastAction);
                    if (result) {
                        BaseApplication.sendToOwnPackage(
                                null, new Intent(getBroadcastAction())
                        );
                    }
                } catch (Exception e) {}
            }
        });
        runnable.start();
    }
}
