/*
 * Extends the parent profile screen with a status text, a province spinner and a city spinner, and
 * adds their values to the parent's profile JSON. onCreate fills the status from profileModel and
 * posts a ProvinceListLoader. That loader fills the province list and schedules a
 * ProvinceSelector, which picks the saved province and clears ready. Only after that do province
 * selections show a LoadingDialog and start a CityLoader thread. The city spinner starts disabled.
 */
package quavotec.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import app.sida.ui.ViewUtils;

import app.config.RaldaLiaApp;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;

import app.storage.StringUtils;
import app.storage.LoadingDialog;

import org.json.JSONObject;

import app.json.JsonUtils;

import handlers.CityLoader;

public class Profile extends raldalia.activities.Profile {

    public static final int ZERO = 0;
    /**
     * While this flag is true, the province listener ignores selections. ProvinceSelector sets it
     * false before it selects the saved province.
     */
    public boolean ready = true;
    public EditText statusText;
    public Spinner provinceSpinner;
    public Spinner citySpinner;
    public LoadingDialog loadingDialog;

    /**
     * Builds the JSON key from the three pieces "user_profile[", the given key and "]".
     */
    public static String userProfileKey(String key) {
        return ViewUtils.concatThreeBuilder("user_profile[", key, "]");
    }

    /**
     * Both loaders read exactly 31 entries from this array, so it must keep at least 31 ids.
     */
    public static int[] getStateArrayIds() {
        return new int[]{R.array.state_1, R.array.state_2, R.array.state_3, R.array.state_4, R.array.state_5,
                R.array.state_6, R.array.state_7, R.array.state_8, R.array.state_9, R.array.state_10, R.array.state_11,
                R.array.state_12, R.array.state_13, R.array.state_14, R.array.state_15, R.array.state_16,
                R.array.state_17, R.array.state_18, R.array.state_19, R.array.state_20, R.array.state_21,
                R.array.state_22, R.array.state_23, R.array.state_24, R.array.state_25, R.array.state_26,
                R.array.state_27, R.array.state_28, R.array.state_29, R.array.state_30, R.array.state_31};
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fallon_activity_profile;
    }

    @Override
    public JSONObject buildProfileJson() {
        JSONObject obj = super.buildProfileJson();
        String status = statusText.getText().toString().trim();
        // A trimmed status of 55 characters keeps only its first 40. An empty status is not
        // written, so the key keeps whatever the parent JSON held.
        if (status.length() > 40) {
            status = status.substring(ZERO, 40);
        }
        if (status.length() >= 1)
            obj = JsonUtils.putValue(obj, userProfileKey("status"), status);
        // Each spinner with a selection writes its normalized name and sets force_pull_stats to
        // true. The city and province checks are independent of each other.
        if (provinceSpinner.getSelectedItem() != null) {
            String province = StringUtils.normalizeName(provinceSpinner.getSelectedItem().toString());
            obj = JsonUtils.putValue(obj, userProfileKey("province"), province);
            BaseApplication.savePreferenceBoolean("force_pull_stats", true);
        }
        if (citySpinner.getSelectedItem() != null) {
            String city = StringUtils.normalizeName(citySpinner.getSelectedItem().toString());
            obj = JsonUtils.putValue(obj, userProfileKey("city"), city);
            BaseApplication.savePreferenceBoolean("force_pull_stats", true);
        }
        return obj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Resetting the flag here blocks city loading until ProvinceSelector runs again after the
        // list is rebuilt.
        ready = true;
        statusText = findViewById(R.id.EditTxt_UserStatus);
        Object status = RaldaLiaApp.profileModel.getProfileField("status");
        if (status != null && status.toString().length() >= 1)
            statusText.setText(status.toString());
        // The status is shown from the stored profile but cannot be edited on this screen.
        statusText.setEnabled(false);
        provinceSpinner = findViewById(R.id.SpnProvincesList);
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                Profile fragment = Profile.this;
                // Selections are handled only after ProvinceSelector has cleared ready. Each
                // handled selection creates a new dialog and a new thread.
                if (!fragment.ready) {
                    Object selectedProvince = adapterView.getItemAtPosition(pos);
                    fragment.loadingDialog = new LoadingDialog(fragment);
                    fragment.loadingDialog.show();
                    // The CityLoader gets the screen and the selected item, and it runs on its own
                    // thread, not the UI thread.
                    Thread thread = new Thread(new CityLoader(fragment, selectedProvince));
                    thread.start();
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // post queues the loader on the spinner's message queue, so it runs on the UI thread after
        // onCreate returns.
        provinceSpinner.post(new ProvinceListLoader(this));
        citySpinner = findViewById(R.id.SpnCitiesList);
        citySpinner.setEnabled(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            // After onBackPressed, the home item returns false instead of deferring to the parent.
            return false;
        }
    }
}
