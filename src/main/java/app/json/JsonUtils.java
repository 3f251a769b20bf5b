/*
 * Static helpers read and write org.json values leniently, list the keys and values of an object,
 * find a child view by id, and run AES and HMAC-SHA256 over bytes and JSON. The readers go through
 * getValue, getString or getObject, and the writers through put. Most of the other methods are
 * aliases that delegate unchanged to one of these core methods. The class has no fields, so no
 * state is shared between calls and they need no order.
 */
package app.json;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Readers take (key, object) and give null, -1 or false for a missing key or a null object.
// Writers take (object, key, value), change the object and return it (a new one for null).
public class JsonUtils {

    /**
     * The mode argument is not stored, so an instance carries nothing and every method is called
     * statically.
     */
    public JsonUtils(final int mode) {
    }

    /**
     * isNull is true both for a key that is absent and for one mapped to JSON null, so {"a":null}
     * and {} both give null for "a".
     */
    public static Object getValue(final String key, final JSONObject obj) {
        if (key == null || obj == null || obj.isNull(key)) {
            return null;
        }
        return obj.opt(key);
    }

    public static Object get(final String key, final JSONObject obj) {
        return getValue(key, obj);
    }

    public static Object opt(final String key, final JSONObject obj) {
        return getValue(key, obj);
    }

    public static Object getOrNull(final String key, final JSONObject obj) {
        return getValue(key, obj);
    }

    // Numbers, booleans and objects are given as their text
    public static String getString(final String key, final JSONObject obj) {
        // A nested object or array comes back as its JSON text, so {"b":1} under the key gives the
        // string {"b":1}.
        final Object value = getValue(key, obj);
        return value == null ? null : value.toString();
    }

    public static String optString(final String key, final JSONObject obj) {
        return getString(key, obj);
    }

    public static String readString(final String key, final JSONObject obj) {
        return getString(key, obj);
    }

    public static String getJsonString(final String key, final JSONObject obj) {
        return getString(key, obj);
    }

    public static String getStringOrNull(final String key, final JSONObject obj) {
        return getString(key, obj);
    }

    public static String getStringValue(final String key, final JSONObject obj) {
        return getString(key, obj);
    }

    public static String extractString(final String key, final JSONObject obj) {
        return getString(key, obj);
    }

    // Numbers stored as text are parsed; -1 when missing or not a number
    public static int getInt(final String key, final JSONObject obj) {
        // The null check comes first so that a missing key and a JSON null both give -1. optInt
        // then coerces: 7 gives 7, "12" gives 12, 2.9 gives 2 and "abc" gives -1. A stored -1
        // reads the same as a missing key.
        if (getValue(key, obj) == null) {
            return -1;
        }
        return obj.optInt(key, -1);
    }

    public static int optInt(final String key, final JSONObject obj) {
        return getInt(key, obj);
    }

    /**
     * The same as getInt, but with the long range, so a value such as 5000000000 survives where
     * getInt would not hold it.
     */
    public static long getLong(final String key, final JSONObject obj) {
        if (getValue(key, obj) == null) {
            return -1L;
        }
        return obj.optLong(key, -1L);
    }

    /**
     * A value that is not a number, such as "x", falls back to -1 through optDouble.
     */
    public static double getDouble(final String key, final JSONObject obj) {
        if (getValue(key, obj) == null) {
            return -1;
        }
        return obj.optDouble(key, -1);
    }

    public static float getFloat(final String key, final JSONObject obj) {
        // The double is narrowed, so digits beyond float precision are lost.
        return (float) getDouble(key, obj);
    }

    // The server sends flags as true, "true", 1 or "1"
    public static boolean getBoolean(final String key, final JSONObject obj) {
        // getString turns a JSON true into "true", and equalsIgnoreCase also takes "TRUE". Any
        // other value, such as "yes", 2 or "0", gives false, and so does a missing key.
        final String value = getString(key, obj);
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    public static boolean getBool(final String key, final JSONObject obj) {
        return getBoolean(key, obj);
    }

    public static boolean optBoolean(final String key, final JSONObject obj) {
        return getBoolean(key, obj);
    }

    // An object stored as JSON text is parsed
    public static JSONObject getObject(final String key, final JSONObject obj) {
        // A string that does not parse as an object, or a value that is an array, gives null.
        final Object value = getValue(key, obj);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return parse((String) value);
        }
        return null;
    }

    public static JSONObject getJsonObject(final String key, final JSONObject obj) {
        return getObject(key, obj);
    }

    public static JSONObject getJSONObject(final String key, final JSONObject obj) {
        return getObject(key, obj);
    }

    public static JSONObject optObject(final String key, final JSONObject obj) {
        return getObject(key, obj);
    }

    public static JSONObject getResultObject(final String key, final JSONObject obj) {
        return getObject(key, obj);
    }

    public static JSONArray getArray(final String key, final JSONObject obj) {
        if (getValue(key, obj) == null) {
            return null;
        }
        // Unlike getObject, a string holding array text is not parsed: optJSONArray gives null for
        // anything that is not already a JSONArray.
        return obj.optJSONArray(key);
    }

    public static JSONArray optArray(final String key, final JSONObject obj) {
        return getArray(key, obj);
    }

    public static JSONObject getObjectAt(final JSONArray array, final int index) {
        // optJSONObject gives null for an index out of range or for an element that is not an
        // object.
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(final JSONArray array, final int index) {
        return getObjectAt(array, index);
    }

    public static String getStringAt(final JSONArray array, final int index) {
        // isNull is also true for an index out of range, so opt(index) below is never null when
        // toString is called on it.
        if (array == null || array.isNull(index)) {
            return null;
        }
        return array.opt(index).toString();
    }

    // A snapshot of the keys in their order; null for a null or empty object
    public static String[] getKeys(final JSONObject obj) {
        if (obj == null || obj.length() == 0) {
            return null;
        }
        // The array is sized from length() first, and then exactly that many keys are taken from
        // the iterator, so the object must not change during the call.
        final String[] keys = new String[obj.length()];
        final Iterator<String> iterator = obj.keys();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = iterator.next();
        }
        return keys;
    }

    public static String[] keys(final JSONObject obj) {
        return getKeys(obj);
    }

    public static String[] keysOf(final JSONObject obj) {
        return getKeys(obj);
    }

    public static String[] names(final JSONObject obj) {
        return getKeys(obj);
    }

    public static String[] getFileList(final JSONObject obj) {
        return getKeys(obj);
    }

    public static String[] getFileNames(final JSONObject obj) {
        return getKeys(obj);
    }

    /**
     * This overload takes only the object and returns its key names, not an array value.
     * getArray(key, obj) is the reader of array values.
     */
    public static String[] getArray(final JSONObject obj) {
        return getKeys(obj);
    }

    public static String[] toStringArray(final JSONObject obj) {
        return getKeys(obj);
    }

    public static String[] parseStringArray(final JSONObject obj) {
        return getKeys(obj);
    }

    public static List<String> keysList(final JSONObject obj) {
        // Unlike getKeys, this gives an empty list rather than null for a null or empty object.
        final List<String> list = new ArrayList<String>();
        final String[] keys = getKeys(obj);
        if (keys != null) {
            for (String key : keys) {
                list.add(key);
            }
        }
        return list;
    }

    // The values as text, in the order of getKeys
    public static String[] getValues(final JSONObject obj) {
        // The result has one entry per key. A key mapped to JSON null gives a null entry.
        final String[] keys = getKeys(obj);
        if (keys == null) {
            return null;
        }
        final String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getString(keys[i], obj);
        }
        return values;
    }

    public static String[] valuesOf(final JSONObject obj) {
        return getValues(obj);
    }

    public static Object[] toList(final JSONObject obj) {
        final String[] keys = getKeys(obj);
        if (keys == null) {
            return null;
        }
        final Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // getValue turns JSON null into a Java null entry. Other values keep the type they
            // have in the object.
            values[i] = getValue(keys[i], obj);
        }
        return values;
    }

    // The values that are objects
    public static JSONObject[] toItemArray(final JSONObject obj) {
        // asIterable gives an empty list when nothing matches, and this method turns that into
        // null.
        final List<JSONObject> items = asIterable(obj);
        if (items.isEmpty()) {
            return null;
        }
        return items.toArray(new JSONObject[items.size()]);
    }

    public static List<JSONObject> asIterable(final JSONObject obj) {
        final List<JSONObject> items = new ArrayList<JSONObject>();
        final String[] keys = getKeys(obj);
        if (keys != null) {
            for (String key : keys) {
                // getObject also parses string values that hold object text, so
                // {"a":"{\"x\":1}","b":3} yields one item, {"x":1}.
                final JSONObject item = getObject(key, obj);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static String[] toStringArray(final JSONArray array) {
        if (array == null) {
            return null;
        }
        final String[] values = new String[array.length()];
        // Elements that are null stay null, and objects or arrays become their JSON text.
        for (int i = 0; i < values.length; i++) {
            values[i] = getStringAt(array, i);
        }
        return values;
    }

    public static JSONObject parse(final String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not a JSON object, such as "[1]", throws JSONException and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseObject(final String text) {
        return parse(text);
    }

    public static JSONObject parseJson(final String text) {
        return parse(text);
    }

    public static JSONObject parseJsonObject(final String text) {
        return parse(text);
    }

    public static JSONArray parseArray(final String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not a JSON array gives null, as in parse.
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject copy(final JSONObject obj) {
        // The copy is a round trip through JSON text, so nested objects and arrays are new
        // instances, and changes to the copy do not reach the source.
        return obj == null ? null : parse(obj.toString());
    }

    public static JSONObject copyOf(final JSONObject obj) {
        return copy(obj);
    }

    public static JSONObject copyJson(final JSONObject obj) {
        return copy(obj);
    }

    // A copy of an object, or the object a text holds (a view tag may be either)
    public static JSONObject toJsonObject(final Object value) {
        // A JSONObject is copied, so changes to the result do not reach the tag it came from. Any
        // other value is parsed from its toString.
        if (value instanceof JSONObject) {
            return copy((JSONObject) value);
        }
        return value == null ? null : parse(value.toString());
    }

    public static JSONObject put(JSONObject obj, final String key, final Object value) {
        // With a null object a new one is made, so callers must keep the returned object. For
        // example, put(null, "a", 1) gives {"a":1}. In org.json, a null value removes the key.
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            // a null key or a non-finite number leaves the object as it was
        }
        return obj;
    }

    public static JSONObject putValue(final JSONObject obj, final String key, final Object value) {
        return put(obj, key, value);
    }

    public static JSONObject putString(final JSONObject obj, final String key, final Object value) {
        return put(obj, key, value);
    }

    public static JSONObject putField(final JSONObject obj, final String key, final Object value) {
        return put(obj, key, value);
    }

    public static JSONObject putJsonString(final JSONObject obj, final String key, final Object value) {
        return put(obj, key, value);
    }

    public static JSONObject withValue(final JSONObject obj, final String key, final Object value) {
        return put(obj, key, value);
    }

    // {key: value}; a "name[]" key holding an object is sent as name[k]=v fields
    public static JSONObject createObject(final Object value, final String key) {
        // The arguments come in the order (value, key), the reverse of put. Each call builds a new
        // single-key object.
        return put(new JSONObject(), key, value);
    }

    public static JSONObject newJsonWith(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject newObject(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject nest(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject putEntry(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject wrap(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject wrapInKey(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject withKey(final Object value, final String key) {
        return createObject(value, key);
    }

    public static JSONObject select(final Object value, final String key) {
        return createObject(value, key);
    }

    /**
     * The int is boxed, so the key holds a JSON number.
     */
    public static JSONObject createStatusJson(final int value, final String key) {
        return createObject(value, key);
    }

    // Searches the children of root, not root itself
    public static View findChildViewById(final View root, final int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            // View.findViewById checks the child itself and then its descendants, so the first
            // child, in index order, whose subtree matches wins.
            final View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static View findChildView(final View root, final int id) {
        return findChildViewById(root, id);
    }

    // AES/ECB/PKCS5Padding with a 32-character key, as FileDecryptor; null when it fails
    public static byte[] encrypt(final String key, final byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(final String key, final byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    public static byte[] decryptBytes(final String key, final byte[] data) {
        return decrypt(key, data);
    }

    /**
     * A null key or null data gives null before any Cipher is made. A new Cipher is created per
     * call, so concurrent calls share none.
     */
    private static byte[] crypt(final int mode, final String key, final byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES takes only 16-, 24- or 32-byte keys, so any other UTF-8 length fails in init and
            // gives null through the catch.
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF8"), "AES"));
            // A wrong key or bad padding on decrypt throws inside doFinal and gives null, the same
            // result as null input.
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // A copy of params with an HMAC-SHA256 of their text under "sign"; null when it fails
    public static JSONObject sign(final String key, final JSONObject params) {
        if (key == null || params == null) {
            return null;
        }
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF8"), "HmacSHA256"));
            // The MAC covers the text of params before "sign" is added, so a verifier must
            // serialize the same fields in the same order without "sign".
            final byte[] hash = mac.doFinal(params.toString().getBytes("UTF8"));
            // The 32-byte hash becomes 44 Base64 characters on one line. It is written into a
            // copy, so params itself is left unchanged.
            return put(copy(params), "sign", Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }
}
