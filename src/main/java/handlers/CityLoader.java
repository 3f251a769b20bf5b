/*
 * Builds the city list for a chosen province and hands all view work to the profile screen's UI
 * thread. It reads a cities JSON asset and keeps the cityName of each row whose provinceName
 * matches the province, ignoring spaces. It then either fills and enables the city spinner or
 * disables it and shows a toast. After filling the spinner, it schedules SelectCityTask to restore
 * the saved city.
 */
package handlers;

import quavotec.activities.Profile;

import android.widget.ArrayAdapter;

import app.sida.ui.AppStorage;
import app.sida.ui.UiHelper;

import app.paths.BaseApplication;

import app.storage.StringUtils;

import app.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityLoader implements Runnable {
    public final Object province;
    public final Profile profile;

    public CityLoader(Profile profile, Object province) {
        this.profile = profile;
        this.province = province;
    }

    @Override
    public void run() {
        String pRoot = province.toString();
        // Spaces are stripped on both sides of the comparison, so a province of "New Town" matches
        // a row provinceName of "NewTown".
        String pProvince = StringUtils.normalize(pRoot).replace(" ", "");
        String pJson = StringUtils.normalize(AppStorage.readAsset("json/cities.json"));
        JSONArray pData = null;
        if (pJson != null) {
            // A malformed asset leaves pData null, which ends in the no-cities branch.
            try {
                pData = new JSONArray(pJson);
            } catch (Exception pException) {
                // ignored ...
            }
        }
        String[] pCities = null;
        if (pData != null) {
            // Each city is stored as a key with itself as the value, so a city listed twice for
            // one province appears only once in the spinner.
            JSONObject pSessionData = new JSONObject();
            // On an empty array pSize is -1, so the loop does not run.
            final int pSize = pData.length() - 1;
            for (int i = 0; i <= pSize; i++) {
                JSONObject pRow = JsonUtils.getJsonObject(pData, i);
                String pRowName = StringUtils.normalize(JsonUtils.getString("provinceName", pRow).replace(" ", ""));
                String pRowVal = StringUtils.normalize(JsonUtils.getString("cityName", pRow));
                if (pRowName != null && pRowVal != null) {
                    if (pRowName.equals(pProvince)) {
                        pSessionData = JsonUtils.put(pSessionData, pRowVal, pRowVal);
                    }
                }
            }
            pCities = JsonUtils.names(pSessionData);
        }
        Runnable pTask;
        if (pCities == null) {
            pTask = new Runnable() {
                @Override
                public void run() {
                    profile.loadingDialog.hide();
                    profile.citySpinner.setEnabled(false);
                    BaseApplication.showLongToast("No Cities : " + province);
                }
            };
        } else {
            String[] finalRows = pCities;
            pTask = new Runnable() {
                @Override
                public void run() {
                    profile.loadingDialog.hide();
                    ArrayAdapter<String> adapter = UiHelper.createCenteredListAdapter(profile);
                    String[] finalCities = finalRows;
                    for (String city : finalCities) {
                        adapter.add(city);
                    }
                    profile.citySpinner.setAdapter(adapter);
                    // The saved city is selected 100 ms later, once the spinner already has its
                    // new adapter.
                    profile.citySpinner.postDelayed(new SelectCityTask(profile), 100);
                    profile.citySpinner.setEnabled(true);
                }
            };
        }
        // The dialog and spinner changes are posted here because Android views must be touched on
        // the UI thread.
        profile.runOnUiThread(pTask);
    }
}
