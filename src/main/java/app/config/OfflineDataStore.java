/*
 * Per-subclass storage in two parts: a JSON settings object cached in memory and written to a
 * settings file, and an ItemDatabase of JSON items. Both are named after the subclass's full class
 * name, so each subclass gets its own file and database. loadData must run first: with no cache,
 * the getters return null or -1 and the setters do nothing or return false. openDatabase must run
 * before the item methods. Each setter writes the whole cached object back right after changing
 * it.
 */
package app.config;

import android.database.Cursor;

import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import app.sida.ui.ItemDatabase;

import org.json.JSONObject;

public abstract class OfflineDataStore extends JsonUtils {
    public JSONObject cachedData;
    public ItemDatabase database;
    public boolean initialized = false;

    public OfflineDataStore() {
        super(0);
    }

    /**
     * The runtime class name, so a subclass com.x.Store uses the name com.x.Store for its settings
     * and com.x.Store.pub for its database file.
     */
    public final String getStoreName() {
        return getClass().getName();
    }

    public final void loadData() {
        final AppStorage storage = RaldaLiaApp.storage;
        final String jsonData = storage.readEncrypted(storage.fallonDir + "/" + getStoreName() + "_" + storage.settingsFileName);
        final JSONObject parsed = parseObject(jsonData);
        // A missing or unparsable file starts a fresh object holding only -Init- set to Done,
        // which is written out at once.
        if (jsonData == null || parsed == null) {
            cachedData = putValue(new JSONObject(), "-Init-", "Done");
            RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
        } else {
            cachedData = parsed;
        }
    }

    public final void openDatabase() {
        final String dataFile = getStoreName() + ".pub";
        database = new ItemDatabase(BaseApplication.getAppContext(), dataFile);
        // getCount forces the query to execute; the count itself is not used.
        final Cursor tableCursor = database.getWritableDatabase()
                .rawQuery("SELECT NAME,TBL_NAME FROM SQLITE_MASTER WHERE TYPE='table' ;", null);
        tableCursor.getCount();
        tableCursor.close();
    }

    public final void deleteItem(final String code, String table) {
        if (code == null) {
            return;
        }
        if (table == null) {
            // A null table means the default _Items table.
            table = "_Items";
        }
        final String query = database.codeWhere(code);
        database.deleteRows(table, query);
    }

    public JSONObject getItem(final String code) {
        if (code == null || database == null) {
            return null;
        }
        final String where = database.codeWhere(code);
        return database.findByWhere(null, where);
    }

    public final boolean saveObject(final String blockType, final JSONObject block) {
        final JSONObject cloned = copyOf(block);
        // A null result from copyOf ends the save with false.
        if (cloned == null) {
            return false;
        }
        // Without code or _code, the object is treated as a container and each child that is a
        // JSON object is saved recursively. For {"a":{"code":"1"},"b":"x"} only a is saved and the
        // result is true; the count rises even if a child's own save fails.
        if (!cloned.has("code") && !cloned.has("_code")) {
            int savedNodes = 0;
            final String[] keys = keysOf(cloned);
            if (keys != null) {
                for (String key : keys) {
                    final JSONObject child = getJsonObject(key, cloned);
                    if (child == null) {
                        continue;
                    }
                    saveObject(blockType, child);
                    savedNodes++;
                }
            }
            return savedNodes >= 1;
        }

        String itemCode = getString("_code", cloned);
        // code takes precedence over _code when both are present.
        if (cloned.has("code")) {
            itemCode = getString("code", cloned);
        }
        if (itemCode == null) {
            return false;
        }
        database.saveItem(blockType, cloned);

        // Success is judged by reading the item back under the same block type and code.
        return database.findByWhere(blockType, database.codeWhere(itemCode)) != null;
    }

    public final JSONObject queryRecord(final String recordCode, final String idColumn, String table) {
        final String query;
        if (table == null) {
            query = database.discussionWhere(recordCode);
        } else {
            // The table argument is used as a leading where condition joined with AND, not as a
            // table name.
            query = table + " AND " + database.discussionWhere(recordCode);
        }
        final String whereExpr = query + " AND " + database.categoryWhere(idColumn);

        final JSONObject row = database.findByCode(null, "*", whereExpr, null);
        if (row == null) {
            return null;
        }
        // A row with a single column is unwrapped: that one value is parsed as a JSON object and
        // returned instead.
        if (row.length() == 1) {
            return parseObject(valuesOf(row)[0]);
        }
        return row;
    }

    public final String getStringValue(final String recordName) {
        if (cachedData == null) {
            return null;
        }
        return getString(recordName, cachedData);
    }

    public final long getLongValue(final String recordName) {
        if (cachedData == null) {
            // -1 means no settings are loaded.
            return -1L;
        }
        return getLong(recordName, cachedData);
    }

    public final void removeValue(final String recordName) {
        // Nothing is written when the key is absent.
        if (cachedData == null || !cachedData.has(recordName)) {
            return;
        }
        cachedData.remove(recordName);
        RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
    }

    public final void putLongValue(final String recordName, final long value) {
        if (recordName == null || cachedData == null) {
            return;
        }
        cachedData = putValue(cachedData, recordName, value);
        RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
    }

    public final void putBooleanValue(final String recordName, final boolean value) {
        if (cachedData == null) {
            return;
        }
        cachedData = putValue(cachedData, recordName, value);
        RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
    }

    public final boolean putStringValue(final String recordName, final String value) {
        if (recordName == null || cachedData == null) {
            return false;
        }
        cachedData = putValue(cachedData, recordName, value);
        // Returns whether the settings file write succeeded; the in-memory value is updated either
        // way.
        return RaldaLiaApp.storage.writeSettingsFile(cachedData.toString(), getStoreName());
    }
}
