/*
 * Each of the five buttons set up in onCreate is tied to one page fragment and its tag; a click
 * posts a ShowFragmentTask to the main handler, and back lets the framework act first, then shows
 * the list again and hides fragmentViewer.
 */
package raldalia.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.config.BaseFragment;
import app.paths.DeviceUtils;
import app.question.FinancialsFragment;
import app.question.GeneralSettingsFragment;
import app.question.IdentityFragment;
import app.question.SessionsFragment;
import app.question.StorageSettingsFragment;
import app.ui.ShowFragmentTask;

import ir.apgol.sidaassistant.R;

/**
 * The settings and information pages: a list of them, and the chosen one shown in fragmentViewer
 * under its tag. The storage page must be tagged "data-storage-settings", which its clearing
 * refreshes; back returns to the list.
 */
public class Settings extends FragmentActivity
{
	public View loadingView;
	public View fragmentViewer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallon_activity_settings);
		loadingView = findViewById(R.id.LinSettingsPages);
		fragmentViewer = findViewById(R.id.FrmSettingsViewer);
		showPageOnClick(R.id.BtnSettingsGeneral, new GeneralSettingsFragment(), "general-settings");
		showPageOnClick(R.id.BtnSettingsStorage, new StorageSettingsFragment(), "data-storage-settings");
		showPageOnClick(R.id.BtnSettingsSessions, new SessionsFragment(), "privacy-settings");
		showPageOnClick(R.id.BtnSettingsFinancials, new FinancialsFragment(), "financials-information");
		showPageOnClick(R.id.BtnSettingsIdentity, new IdentityFragment(), "identity-information");
	}

	/**
	 * The page instance is built once in onCreate and captured here, so every click on the same
	 * button passes the same fragment object.
	 */
	public final void showPageOnClick(int buttonId, final BaseFragment page, final String tag)
	{
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				DeviceUtils.mainHandler.post(new ShowFragmentTask(Settings.this, page, tag));
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the framework's back handling, the list becomes visible and the viewer is taken
		// out of layout (GONE), whether or not a page was shown.
		loadingView.setVisibility(View.VISIBLE);
		fragmentViewer.setVisibility(View.GONE);
	}
}
