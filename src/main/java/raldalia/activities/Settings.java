package raldalia.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.paths.DeviceUtils;
import app.question.GeneralSettingsFragment;
import app.question.SessionsFragment;
import app.question.StorageSettingsFragment;
import app.ui.ShowFragmentTask;

import ir.apgol.sidaassistant.R;

/**
 * The settings screen: its buttons show the general, storage ("data-storage-settings", the tag
 * StorageClearListener looks for) and sessions settings in fragmentViewer, the general ones first.
 */
public class Settings extends FragmentActivity implements View.OnClickListener {

    public View fragmentViewer;
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_settings);
        fragmentViewer = findViewById(R.id.FrmSettingsViewer);
        loadingView = findViewById(R.id.PrgSettingsLoading);
        findViewById(R.id.BtnSettingsGeneral).setOnClickListener(this);
        findViewById(R.id.BtnSettingsStorage).setOnClickListener(this);
        findViewById(R.id.BtnSettingsSessions).setOnClickListener(this);
        onClick(findViewById(R.id.BtnSettingsGeneral));
    }

    @Override
    public void onClick(View button) {
        loadingView.setVisibility(View.VISIBLE);
        if (button.getId() == R.id.BtnSettingsStorage)
            DeviceUtils.mainHandler.post(new ShowFragmentTask(this, new StorageSettingsFragment(), "data-storage-settings"));
        else if (button.getId() == R.id.BtnSettingsSessions)
            DeviceUtils.mainHandler.post(new ShowFragmentTask(this, new SessionsFragment(), "privacy-settings"));
        else
            DeviceUtils.mainHandler.post(new ShowFragmentTask(this, new GeneralSettingsFragment(), "general-settings"));
    }
}
