package http;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.storage.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The contacts module (RaldaLiaApp.contentModel): the phone's contacts that are users of the app,
 * one row each in the table "contacts" (code, name, number) of its database. The Contacts screen
 * fills it from the server's reply and lists it; ChatStore and the shared-contact posts look
 * codes and names up in it.
 */
public final class ApiClient extends DownloadItemBase {

    @Override
    public final String getStoragePrefix() {
        return "contacts";
    }

    @Override
    public final String getBroadcastAction() {
        return "ir.fallon.contacts.synced";
    }

    @Override
    public final void onDataReady() {
        openDatabase();
        ContentValues columns = new ContentValues();
        columns.put("number", "NCHAR PRIMARY KEY");
        columns.put("code", "NCHAR");
        columns.put("name", "NCHAR");
        database.ensureTable("contacts", columns);
    }

    /**
     * Saves the rows of the reply's "contacts" object ({number: {code, name, number}}), replacing
     * those of the same number. Rows without a code are skipped.
     */
    @Override
    public final boolean applyItem(JSONObject item) {
        JSONObject contacts = JsonUtils.getObject("contacts", item);
        String[] numbers = JsonUtils.getKeys(contacts);
        if (numbers == null) return false;
        boolean saved = false;
        for (String number : numbers) {
            JSONObject contact = JsonUtils.getObject(number, contacts);
            String code = JsonUtils.getString("code", contact);
            if (code == null) continue;
            ContentValues row = new ContentValues();
            row.put("number", number);
            row.put("code", code);
            row.put("name", JsonUtils.getString("name", contact));
            database.getWritableDatabase().replace("contacts", null, row);
            saved = true;
        }
        return saved;
    }

    /**
     * The contacts whose number contains the given digits: one row, or several keyed by number
     * (DatabaseHelper.cursorToJson); null when none.
     */
    public final JSONObject loadObject(String number) {
        return DatabaseHelper.cursorToJson(database.getWritableDatabase().rawQuery(
                "SELECT * FROM `contacts` WHERE `number` LIKE ?", new String[]{"%" + number + "%"}));
    }

    /** Every contact, by name. */
    public final JSONObject[] listContacts() {
        ArrayList<JSONObject> rows = new ArrayList<>();
        Cursor cursor = database.getWritableDatabase().rawQuery("SELECT * FROM `contacts` ORDER BY `name`", null);
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++)
                row = DatabaseHelper.putColumn(row, cursor, i);
            rows.add(row);
        }
        cursor.close();
        return rows.toArray(new JSONObject[0]);
    }
}
