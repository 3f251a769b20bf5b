/*
 * Stores items as rows of the SQLite table _Items. Each row has fixed columns for code,
 * discussion, category and two timestamps, plus a _content text that holds the item's remaining
 * JSON fields. toRow turns an item object with plain keys (code, discussion, ...) into a row
 * object with underscore-prefixed keys, insertItem and saveItem write such rows, and fromCursor
 * reverses the mapping when reading. The static columns map is filled by the first constructor
 * call and shared by every instance and static helper, so an instance must exist before toRow,
 * fromCursor or isColumn run. The *Where helpers build SQL condition strings for findFirst,
 * findByCode and queryItems.
 */
package app.sida.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import app.config.RaldaLiaApp;
import app.storage.DatabaseHelper;
import app.storage.StringUtils;
import app.json.JsonUtils;

public final class ItemDatabase extends DatabaseHelper
{

	/**
	 * Column name to SQL type; its keys also drive the key mapping in toRow, fromCursor, isColumn
	 * and saveItem.
	 */
	public static ContentValues columns;

	public ItemDatabase(Context c, String db_path)
	{

		super(c, db_path);

		// Filled only on the first construction, so later instances reuse the same map.
		if (columns == null)
		{

			columns = new ContentValues();

			columns.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
			columns.put("_code", "NCHAR");
			columns.put("_discussion", "NCHAR");
			columns.put("_category", "NCHAR");
			columns.put("_content", "BLOB");
			columns.put("_create", "INTEGER");
			columns.put("_edit", "INTEGER");
		}

		ensureTable("_Items", columns);
	}

	/**
	 * Writes one row with a literal INSERT statement built from the row's keys. An object with a
	 * "code" key is first mapped through toRow, which changes the caller's object; if a required
	 * field is missing, toRow gives null and nothing is written. Keys that match no column,
	 * ignoring case, are dropped.
	 */
	public final void insertItem(JSONObject row)
	{

		if (row == null)
		{

			return;
		}

		if (row.has("code"))
		{

			row = toRow(row);
		}

		if (row == null)
		{

			return;
		}

		if (!row.has("_id"))
		{

			JsonUtils.put(row, "_id", null);
		}

		if (!ensureTable("_Items", null))
		{

			return;
		}

		String fields = "";
		String values = "";

		for (String column : JsonUtils.keys(row))
		{

			column = column.trim();

			if (!isColumn(column))
			{

				continue;
			}

			// Column names keep the caller's case, since isColumn matches ignoring case.
			fields = ViewUtils.concatThree(fields, column, " , ");

			ContentValues cv = new ContentValues();

			String value = "";

			boolean is_string = false;

			try
			{

				if (column != null && row.has(column) && row.get(column) instanceof String)
				{

					is_string = true;
				}
			}

			catch (Exception e)
			{
			}

			// Each value becomes SQL text by its JSON type: strings are quoted, booleans become 1
			// or 0, numbers are written as is, JSON null becomes null, and anything else is quoted
			// from its string form. For {"_code":"a'b","_create":5} this builds INSERT INTO _Items
			// ( _code , _create ) VALUES ( 'a''b' , 5 ) ; in the order the row yields its keys.
			if (is_string)
			{

				String text = JsonUtils.getString(column, row);

				// Quotes are doubled so the value stays one SQL literal
				if (text != null)
				{

					text = text.replace("'", "''");
				}

				value = "'" + text;

				value += "'";
				value += " , ";
			}

			else
			{

				boolean is_boolean = false;

				try
				{

					if (column != null && row.has(column) && row.get(column) instanceof Boolean)
					{

						is_boolean = true;
					}
				}

				catch (Exception e)
				{
				}

				if (is_boolean)
				{

					cv.put(column, JsonUtils.getBoolean(column, row));

					value = cv.getAsBoolean(column) ? "1" : "0";
					value += " , ";
				}

				else
				{

					boolean is_int = false;

					try
					{

						if (column != null && row.has(column) && row.get(column) instanceof Integer)
						{

							is_int = true;
						}
					}

					catch (Exception e)
					{
					}

					if (is_int)
					{

						cv.put(column, JsonUtils.getInt(column, row));

						value = cv.getAsInteger(column) + " , ";
					}

					else
					{

						boolean is_long = false;

						try
						{

							if (column != null && row.has(column) && row.get(column) instanceof Long)
							{

								is_long = true;
							}
						}

						catch (Exception e)
						{
						}

						if (is_long)
						{

							cv.put(column, JsonUtils.getLong(column, row));

							value = cv.getAsLong(column) + " , ";
						}

						else
						{

							boolean is_double = false;

							try
							{

								if (column != null && row.has(column) && row.get(column) instanceof Double)
								{

									is_double = true;
								}
							}

							catch (Exception e)
							{
							}

							if (is_double)
							{

								cv.put(column, JsonUtils.getDouble(column, row));

								value = cv.getAsDouble(column) + " , ";
							}

							else
							{

								boolean is_null = false;

								try
								{

									if (column != null && row.has(column) && row.isNull(column))
									{

										is_null = true;
									}
								}

								catch (Exception e)
								{
								}

								if (is_null)
								{

									cv.put(column, JsonUtils.getDouble(column, row));

									value = "null" + " , ";
								}

								else
								{

									// Other values, such as nested objects, are stored as their
									// quoted string form.
									value = "'" + String.valueOf(row.opt(column)).replace("'", "''") + "' , ";
								}
							}
						}
					}
				}
			}

			values = ViewUtils.newBuilder(values).append(value).toString();
		}

		// Every field and value was followed by " , ", so the trailing separator is trimmed before
		// the statement is assembled.
		fields = StringUtils.trimEnd(fields, " ,");

		values = StringUtils.trimEnd(values, " ,");

		String q = "INSERT INTO " + "_Items" + " ( " + fields + " ) VALUES ( " + values + " ) ;";

		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(q);
	}

	private static boolean isColumn(String name)
	{

		for (String known : columns.keySet())
		{

			if (known.equalsIgnoreCase(name))
			{

				return true;
			}
		}

		return false;
	}

	/**
	 * Inserts the item into table (default _Items), or updates the existing row when one with the
	 * same _code exists. The input is copied first, so unlike insertItem the caller's object is
	 * left unchanged. Only string, boolean, int, long and double values of known columns are kept.
	 * JSON null and other types are skipped, and an item with no _code value is not written.
	 */
	public final void saveItem(String table, JSONObject oitem)
	{

		JSONObject row = JsonUtils.copy(oitem);

		ContentValues data = null;

		if (row != null)
		{

			if (row.has("code"))
			{

				row = toRow(row);
			}

			if (row != null)
			{

				if (row.has("_id"))
				{

					// Dropping _id keeps an update from rewriting the key and lets an insert take
					// a new autoincrement id.
					row.remove("_id");
				}

				data = new ContentValues();

				for (String column : columns.keySet())
				{

					// Keys are looked up in lowercase, matching the keys toRow produces.
					column = column.toString().toLowerCase();

					boolean is_string = false;

					try
					{

						if (column != null && row.has(column) && row.get(column) instanceof String)
						{

							is_string = true;
						}
					}

					catch (Exception e)
					{
					}

					if (is_string)
					{

						data.put(column, JsonUtils.getString(column, row));
					}

					else
					{

						boolean is_boolean = false;

						try
						{

							if (column != null && row.has(column) && row.get(column) instanceof Boolean)
							{

								is_boolean = true;
							}
						}

						catch (Exception e)
						{
						}

						if (is_boolean)
						{

							data.put(column, JsonUtils.getBoolean(column, row));
						}

						else
						{

							boolean is_int = false;

							try
							{

								if (column != null && row.has(column) && row.get(column) instanceof Integer)
								{

									is_int = true;
								}
							}

							catch (Exception e)
							{
							}

							if (is_int)
							{

								data.put(column, JsonUtils.getInt(column, row));
							}

							else
							{

								boolean is_long = false;

								try
								{

									if (column != null && row.has(column) && row.get(column) instanceof Long)
									{

										is_long = true;
									}
								}

								catch (Exception e)
								{
								}

								if (is_long)
								{

									data.put(column, JsonUtils.getLong(column, row));
								}

								else
								{

									boolean is_double = false;

									try
									{

										if (column != null && row.has(column) && row.get(column) instanceof Double)
										{

											is_double = true;
										}
									}

									catch (Exception e)
									{
									}

									if (is_double)
									{

										data.put(column, JsonUtils.getDouble(column, row));
									}
								}
							}
						}
					}

					// Each handled column is removed from the copy; whatever remains is not
					// written.
					row.remove(column);
				}
			}
		}

		if (data == null)
		{

			return;
		}

		if (!data.containsKey("_code"))
		{

			return;
		}

		String code = data.getAsString("_code");

		if (table == null)
		{

			table = "_Items";
		}

		// findByCode gives null when no row has this code, which chooses insert over update.
		if (findByCode(table, "*", codeWhere(code), null) == null)
		{

			if (ensureTable(table, null))
			{

				getWritableDatabase().insert(table, null, data);
			}
		}

		else
		{

			String where = codeWhere(code);

			if (ensureTable(table, null))
			{

				getWritableDatabase().update(table, data, where, null);
			}
		}
	}

	/**
	 * Maps an item with plain keys to a row with underscored keys, changing the passed object
	 * along the way. A missing create or edit is set to StringUtils.now(). Every other column
	 * except _content and _id (code, discussion, category) must be present, or null is returned.
	 * Example: {code:"c1", discussion:"d", category:"k", x:1} gives _code c1, _discussion d,
	 * _category k, _create and _edit set to the current time, and _content set to the text
	 * {"x":1}.
	 */
	@SuppressLint("SuspiciousIndentation")
	public static JSONObject toRow(JSONObject row)
	{

		if (row == null)
		{

			return null;
		}

		if (row.has("id"))
		{

			row.remove("id");
		}

		if (row.has("_id"))
		{

			row.remove("_id");
		}

		Long create = StringUtils.now();

		if (!row.has("create"))
		{

			row = JsonUtils.put(row, "create", create);
		}

		if (!row.has("edit"))
		{

			row = JsonUtils.put(row, "edit", create);
		}

		JSONObject new_row = new JSONObject();

		for (String column : columns.keySet())
		{

			column = column.toString().toLowerCase();

			if (column.equals("_content") || column.equals("_id"))
			{

				continue;
			}

			column = column.replace("_", "");

			if (!row.has(column))
			{

				return null;
			}

			JsonUtils.put(new_row, ViewUtils.concatTwo("_", column), JsonUtils.getValue(column, row));

			row.remove(column);
		}

		// Everything left over that is not a column goes into the content
		if (row.has("content"))
		{

			// An explicit content value is used as the whole _content, and any other leftover keys
			// are then dropped.
			String s = JsonUtils.getString("content", row);

			if (s != null)
			{

				JsonUtils.put(new_row, "_content", s);
			}
		}

		else if (row.length() > 0)
		{

			String s = row.toString();

			JsonUtils.put(new_row, "_content", s);
		}

		if (new_row.has("id"))
		{

			new_row.remove("id");
		}

		if (new_row.has("_id"))
		{

			new_row.remove("_id");
		}

		return new_row;
	}

	/**
	 * Rebuilds an item from the cursor's current row. The _content text is parsed as the base
	 * object, then each other column except _id is added under its name without underscores.
	 * Returns null when the cursor has no _content column, when the content cannot be read as JSON
	 * even after the decryption attempt, or when any step throws.
	 */
	public static JSONObject fromCursor(Cursor cursor)
	{

		try
		{

			int folder_id = cursor.getColumnIndex("_content");

			if (folder_id > -1)
			{

				String string_json = cursor.getString(folder_id);

				JSONObject json = JsonUtils.parseObject(string_json);

				if (json == null)
				{

					// Content that is not plain JSON is read as encrypted with the profile key
					try
					{

						String key = RaldaLiaApp.getApp().padKey(RaldaLiaApp.profileModel.getUserCode());

						String decoded = null;

						if (string_json != null && key != null)
						{

							byte[] bytes = JsonUtils.decrypt(key, string_json.getBytes());

							if (bytes != null)
							{

								decoded = new String(bytes);
							}
						}

						json = JsonUtils.parseObject(decoded);
					}

					catch (Exception e)
					{
					}
				}

				if (json == null)
				{

					return null;
				}

				for (String column : columns.keySet())
				{

					column = column.toString().toLowerCase();

					if (column.equals("_content") || column.equals("_id"))
					{

						continue;
					}

					folder_id = cursor.getColumnIndex(column);

					if (folder_id > -1)
					{

						// Values are read as strings, so an _create of 5 comes back as create "5".
						JsonUtils.put(json, column.replace("_", ""), cursor.getString(folder_id));
					}
				}

				return json;
			}
		}

		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Builds an item with plain keys, ready for toRow. discussion and content are required, and a
	 * null code gets a fresh newCode("xxx"). create and edit hold the current Unix time in
	 * seconds, as a string. The content is kept as given, so toRow stores it verbatim in _content.
	 */
	public static JSONObject createItem(String code, String discussion, String category, String content)
	{

		JSONObject row = new JSONObject();

		if (discussion == null)
		{

			return null;
		}

		if (content == null)
		{

			return null;
		}

		String time_string = String.valueOf(System.currentTimeMillis() / 1000L);

		if (code == null)
		{

			code = newCode("xxx");
		}

		// toRow removes id, so this value is never stored.
		row = JsonUtils.put(row, "id", "null");

		row = JsonUtils.put(row, "code", code);

		row = JsonUtils.put(row, "discussion", discussion);

		row = JsonUtils.put(row, "category", category);

		row = JsonUtils.put(row, "content", content);

		row = JsonUtils.put(row, "create", time_string);

		return JsonUtils.put(row, "edit", time_string);
	}

	public static String categoryWhere(String category)
	{

		return equalsWhere("_category", category);
	}

	public static String codeWhere(String code)
	{

		return equalsWhere("_code", code);
	}

	public static String discussionInWhere(String in)
	{

		return inWhere("_discussion", in);
	}

	public static String discussionWhere(String discussion)
	{

		return equalsWhere("_discussion", discussion);
	}

	public static String writerWhere(String writer)
	{

		// Matches the writer field inside the serialized _content, so it depends on the compact
		// "writer":"..." form with no space after the colon.
		return contentLike("\"writer\":\"" + writer + "\"");
	}

	/**
	 * Returns an empty string for a null value; otherwise ("_code", "a'b") gives `_code`='a''b'.
	 */
	public static String equalsWhere(String key, String value)
	{

		if (value == null)
		{

			return "";
		}

		return "`" + key + "`='" + value.replace("'", "''") + "'";
	}

	/**
	 * The list is inserted as is, so the caller must supply values that are already quoted, such
	 * as 'd1','d2'.
	 */
	public static String inWhere(String key, String in)
	{

		if (in == null)
		{

			return "";
		}

		return "`" + key + "` IN ( " + in + " )";
	}

	/**
	 * Wraps the query in % wildcards; a null query gives null, not an empty string.
	 */
	public static String contentLike(String query)
	{

		if (query == null)
		{

			return null;
		}

		return ViewUtils.concatThree("`_content` LIKE '%", query.replace("'", "''"), "%'");
	}

	public static String contentNotLike(String query)
	{

		if (query == null)
		{

			return null;
		}

		return ViewUtils.concatThree("`_content` NOT LIKE '%", query.replace("'", "''"), "%'");
	}

	public final JSONObject findByWhere(String table, String where)
	{

		if (where == null)
		{

			return null;
		}

		return findFirst(table, where, null);
	}

	/**
	 * Returns the first matching row as an item, ordered by _create unless the condition already
	 * contains ORDER BY. A null condition selects all rows. Returns null when nothing matches,
	 * when fromCursor cannot rebuild the row, or when the row is empty.
	 */
	public final JSONObject findFirst(String table, String where, String order)
	{

		if (where == null)
		{

			where = "1=1";
		}

		// The match ignores case, so "order by" anywhere in the condition, even inside a quoted
		// value, suppresses the default ordering.
		int order_id = where.toLowerCase().indexOf("order by");

		if (order_id <= -1)
		{

			where = where.concat(" ORDER by `_create` ");
		}

		if (table == null)
		{

			table = "_Items";
		}

		Cursor cursor = query(table, "*", where, order);

		if (!cursor.moveToFirst())
		{

			cursor.close();

			return null;
		}

		JSONObject row = fromCursor(cursor);

		cursor.close();

		if (row == null)
		{

			return null;
		}

		if (row.length() == 0)
		{

			return null;
		}

		return row;
	}

	/**
	 * Returns all rows matching any condition in one object keyed by each item's code, so a later
	 * row in the cursor replaces an earlier one with the same code. Rows are ordered by _create
	 * only when the selection includes that column. The columns parameter hides the static map
	 * here and must not be null. Rows that fromCursor cannot rebuild are skipped, and a selection
	 * without _content yields only such rows, so the result is null.
	 */
	public final JSONObject findByCode(String table, String columns, String where, String order)
	{

		JSONObject rows = null;

		where = where == null ? "1=1" : where;

		where = where.trim();

		if (where.toLowerCase().indexOf("order by") <= -1)
		{

			if (columns.equals("*") || columns.contains("_create"))
			{

				where = where.concat(" ORDER by `_create` ");
			}
		}

		table = table == null ? "_Items" : table;

		Cursor cursor = query(table, columns, where, order);

		if (cursor.getCount() == 0)
		{

			cursor.close();

			return null;
		}

		rows = new JSONObject();

		// Rows are keyed by their code
		while (cursor.moveToNext())
		{

			JSONObject row = fromCursor(cursor);

			if (row == null)
			{

				continue;
			}

			rows = JsonUtils.put(rows, JsonUtils.getString("code", row), row);
		}

		cursor.close();

		if (rows == null)
		{

			return null;
		}

		if (rows.length() == 0)
		{

			return null;
		}

		return rows;
	}

	/**
	 * Unlike queryItems, a null condition returns null rather than every row.
	 */
	public final JSONObject[] listItems(String where)
	{

		if (where == null)
		{

			return null;
		}

		return queryItems(null, where, null);
	}

	/**
	 * Returns every matching row as an item array in cursor order, defaulting to all rows of
	 * _Items ordered by _create. Returns null when nothing matches or when any single row cannot
	 * be rebuilt by fromCursor.
	 */
	public final JSONObject[] queryItems(String table, String where, String order)
	{

		JSONObject[] rows = null;

		where = where == null ? "1=1" : where;

		where = where.trim();

		if (!where.toLowerCase().contains("order by"))
		{

			// columns is always "*" here, so the default ordering is added whenever the condition
			// has no ORDER BY.
			String columns = "*";

			if (columns.equals("*") || columns.contains("_create"))
			{

				where = where.concat(" ORDER by `_create` ");
			}
		}

		table = table == null ? "_Items" : table;

		Cursor cursor = query(table, "*", where, order);

		if (cursor.getCount() == 0)
		{

			cursor.close();

			return null;
		}

		rows = new JSONObject[cursor.getCount()];

		int x = 0;

		// The loop runs exactly getCount() times, so each moveToNext lands on a row.
		while (x <= rows.length - 1)
		{

			cursor.moveToNext();

			rows[x] = fromCursor(cursor);

			if (rows[x] == null)
			{

				cursor.close();

				return null;
			}

			++x;
		}

		cursor.close();

		return rows;
	}

	/**
	 * Builds a code from the prefix, random digits from StringUtils.randomInt(0, 9), an underscore
	 * and the current time in milliseconds. For prefix "xxx" and a 13-digit millisecond value,
	 * diff is 25 - (3 + 14) = 8, so six digits are drawn and the code has 23 characters. When the
	 * prefix is so long that diff is zero or less, no digits are added and the code can exceed 25
	 * characters.
	 */
	public static String newCode(String prefix)
	{

		String tmp = String.valueOf(System.currentTimeMillis());
		tmp = tmp.replace(".", "");
		int length = 25;

		// At most six random digits, fewer if the code would get longer than 25 characters
		int diff = length - (prefix.length() + (tmp.length() + 1));

		int rand = diff >= 6 ? 6 : diff;

		int x = 1;

		String rand_string = "";

		while (x <= rand)
		{

			rand_string = ViewUtils.newBuilder(rand_string).append(StringUtils.randomInt(0, 9)).toString();

			++x;
		}

		rand_string = ViewUtils.concatFour(prefix, rand_string, "_", tmp);

		return rand_string;
	}
}
