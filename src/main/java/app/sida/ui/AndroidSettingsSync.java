/*
 * Stores the Android settings sent by the server in the inherited offline store. createCacheTables
 * runs its setup only while the inherited initialized flag is still false. It loads data, opens
 * the database and makes sure two cache tables exist. syncSettings copies a fixed set of known
 * keys into the store and strips them from the payload, then passes the rest to saveExtraSettings
 * if any remaining key is already registered. It then broadcasts an intent. saveExtraSettings
 * keeps a JSON registry of extra key names under "server_extra_android_settings" in step with the
 * values stored under those keys.
 */
package app.sida.ui;

import android.content.ContentValues;
import android.content.Intent;

import org.json.JSONObject;

import app.config.OfflineDataStore;
import app.paths.BaseApplication;
import app.json.JsonUtils;

/**
 * Offline data store that keeps the Android settings received from the server.
 */
public final class AndroidSettingsSync extends OfflineDataStore
{
	// =========================================================================================================================== method "createCacheTables"
	public final void createCacheTables()
	{
		// The flag is set before any work, so later calls return at once.
		if (initialized)
			return;
		initialized = true;

		// openDatabase has to run before the ensureTable calls below, which use database.
		loadData();
		openDatabase();

		// Each entry pairs a column name with its SQL type text.
		ContentValues cv = new ContentValues();
		cv.put("discussion", "NCHAR");
		cv.put("category", "NCHAR");
		cv.put("counter", "INTEGER");
		database.ensureTable("mini_counts", cv);

		// A fresh ContentValues is used so the second table does not pick up the first table's
		// columns.
		cv = new ContentValues();
		cv.put("writer", "NCHAR");
		cv.put("discussion", "NCHAR");
		cv.put("subject", "NCHAR");
		cv.put("category", "NCHAR");
		cv.put("counter", "INTEGER");
		cv.put("pushed", "INTEGER");
		database.ensureTable("mini_actions", cv);
	}	// end of "createCacheTables" method

	// =========================================================================================================================== method "syncSettings"
	public final void syncSettings(JSONObject jsonData)
	{
		// If the key is missing from the payload, its stored value is removed. If the key is
		// present but getString gives null, the old stored value is kept and the key is still
		// stripped.
		if (jsonData.has("period_stamp"))
		{
			String val = JsonUtils.getString("period_stamp", jsonData);
			if (val != null)
				putStringValue("period_stamp", val);
			// Stripping handled keys means the extra-key check and saveExtraSettings see only the
			// keys that are left, so known settings are never registered as extras.
			jsonData.remove("period_stamp");
		}
		else
			removeValue("period_stamp");

		if (jsonData.has("android_sync_interval"))
		{
			String val = JsonUtils.getString("android_sync_interval", jsonData);
			if (val != null)
				putStringValue("android_sync_interval", val);
			jsonData.remove("android_sync_interval");
		}
		else
			removeValue("android_sync_interval");

		if (jsonData.has("profile_picture"))
		{
			// A string value counts as true only if it is "on". If getString gives null, the
			// getBoolean result is used, so a JSON true also yields true.
			String val = JsonUtils.getString("profile_picture", jsonData);
			boolean boolVal = JsonUtils.getBoolean("profile_picture", jsonData);
			putBooleanValue("profile_picture", (val != null) ? val.equals("on") : boolVal);
			jsonData.remove("profile_picture");
		}
		else
			removeValue("profile_picture");

		if (jsonData.has("android_native_ads_chance"))
		{
			String val = JsonUtils.getString("android_native_ads_chance", jsonData);
			if (val != null)
				putStringValue("android_native_ads_chance", val);
			jsonData.remove("android_native_ads_chance");
		}
		else
			removeValue("android_native_ads_chance");

		if (jsonData.has("android_rewarded_ads"))
		{
			String val = JsonUtils.getString("android_rewarded_ads", jsonData);
			boolean boolVal = JsonUtils.getBoolean("android_rewarded_ads", jsonData);
			putBooleanValue("android_rewarded_ads", (val != null) ? val.equals("on") : boolVal);
			jsonData.remove("android_rewarded_ads");
		}
		else
			removeValue("android_rewarded_ads");

		if (jsonData.has("android_reward_per_ads"))
		{
			String val = JsonUtils.getString("android_reward_per_ads", jsonData);
			if (val != null)
				putStringValue("android_reward_per_ads", val);
			jsonData.remove("android_reward_per_ads");
		}
		else
			removeValue("android_reward_per_ads");

		if (jsonData.has("android_interstitial_ads"))
		{
			String val = JsonUtils.getString("android_interstitial_ads", jsonData);
			boolean boolVal = JsonUtils.getBoolean("android_interstitial_ads", jsonData);
			putBooleanValue("android_interstitial_ads", (val != null) ? val.equals("on") : boolVal);
			jsonData.remove("android_interstitial_ads");
		}
		else
			removeValue("android_interstitial_ads");
		//	If the data holds any of the stored extra setting keys, save the extra settings
		JSONObject tmpJson = JsonUtils.parse(getStringValue("server_extra_android_settings"));
		// Without a parsable registry the check starts from an empty object, and then nothing is
		// saved.
		if (tmpJson == null)
			tmpJson = new JSONObject();
		boolean mustResaveOtherSettings = false;
		// One matching key is enough. For example, with registry {"a":1}, a payload
		// {"a":"x","b":"y"} is saved and "b" is registered too, while {"b":"y"} alone is not
		// saved.
		String[] storedKeys = JsonUtils.getKeys(tmpJson);
		if (storedKeys != null)
			for (String key : storedKeys)
				if (jsonData.has(key))
				{
					mustResaveOtherSettings = true;
					break;
				}
		if (mustResaveOtherSettings)
			saveExtraSettings(jsonData);
		// The broadcast is sent last, after every store write above.
		BaseApplication.sendToOwnPackage(null, new Intent("raldalia.android_settings_sync_action"));
	}	// end of "syncSettings" method

	// =========================================================================================================================== method "saveExtraSettings"
	public final void saveExtraSettings(JSONObject jsonData)
	{
		// A payload whose only key is "init" changes nothing.
		if (jsonData.has("init") && jsonData.length() == 1)
			return;
		JSONObject tmpJson = JsonUtils.parse(getStringValue("server_extra_android_settings"));
		if (tmpJson == null)
			tmpJson = new JSONObject();
		//	Update the already known extra keys: store their new values or remove the missing ones
		String[] settingsKeys = JsonUtils.getKeys(tmpJson);
		if (settingsKeys == null || settingsKeys.length < 1)
			settingsKeys = new String[]{};
		// A registered key with no string value in the payload loses its stored value but stays in
		// the registry. A matched key is taken out of the payload so that the next loop sees only
		// new keys.
		for (String key : settingsKeys)
		{
			String strTmp = JsonUtils.getString(key, jsonData);
			if (strTmp == null)
				removeValue(key);
			else
			{
				putStringValue(key, strTmp);
				jsonData.remove(key);
			}
		}
		//	Register the remaining keys and store their values
		settingsKeys = JsonUtils.getKeys(jsonData);
		if (settingsKeys != null && settingsKeys.length >= 1)
			for (String key : settingsKeys)
			{
				// New keys are registered with the marker 1, since only the registry's keys are
				// read in this file. A key whose value is not a string is registered but gets no
				// stored value.
				tmpJson = JsonUtils.put(tmpJson, key, 1);
				String strTmp = JsonUtils.getString(key, jsonData);
				if (strTmp != null)
					putStringValue(key, strTmp);
			}
		// The registry is saved as JSON text, so the next call can parse it back.
		putStringValue("server_extra_android_settings", tmpJson.toString());
	}	// end of "saveExtraSettings" method


}
