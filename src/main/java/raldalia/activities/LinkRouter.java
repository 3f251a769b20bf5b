/*
 * Turns an incoming link into another activity and then closes itself. onCreate takes the link
 * from the "internal", "link" or "url" extra, in that order, or else from the intent's data URI.
 * openLink first lets the app build a deep-link intent and handles the "activities" host itself
 * only if that returns null. A loading dialog stays up while the link is resolved.
 */
package raldalia.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.config.OfflineDataStore;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class LinkRouter extends Activity
{    
	public LoadingDialog progressDialog = null;


	/**
	 * Both fields are static, so they survive across instances; pendingLink is reset to null when
	 * no link extra is present.
	 */
	public static String pendingLink;

	public static String dataUri;

	public void openLink(String link)
	{
		progressDialog = new LoadingDialog(this);
		progressDialog.create().show();
		Uri uri = Uri.parse(link);
		Intent intent = RaldaLiaApp.getApp().buildDeepLinkIntent(this, progressDialog, uri);
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				// On "finished" it returns with the dialog still shown and the activity open. On
				// "finish" it closes both without starting anything.
				if (action.equalsIgnoreCase("finished"))
					return;
				if (action.equalsIgnoreCase("finish"))
				{
					progressDialog.dismiss();
					finish();
					return;
				}
			}
			startActivity(intent);
			finish();
			return;
		}
		String host = uri.getHost();
		host.equals(Uri.parse(RaldaLiaApp.userTag).getHost());
		if (host.equals("activities"))
		{
			final String identifier = uri.getQueryParameter("identifier");
			final String activity = uri.getQueryParameter("activity");
			final String target = uri.getQueryParameter("target");
			final String item = uri.getQueryParameter("item");// target row in the offline data store
			try
			{
				Class<?> targetActivity = null;
				targetActivity = Class.forName("raldalia.activities." + activity);
				OfflineDataStore offlineDataStore = RaldaLiaApp.findModuleByName(target);
				if (offlineDataStore != null)
				{
					JSONObject data = offlineDataStore.getItem(item);
					String text = DownloadItemBase.getText(data);
					if (data != null && text != null)
					{
						intent = new Intent(this, targetActivity);
						intent.putExtra("pdf_creator_html_identifier", text);
					}
					else
						intent = null;
				}
				else
					intent = null;
			}
			catch (Exception e) {
				intent = null;
			}
		}
		progressDialog.dismiss();
		if (intent != null)
		{
			startActivity(intent);
		}
		finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		setContentView(R.layout.fallon_layout_scrollview);
		if (getActionBar() != null)
			getActionBar().hide();
		if (!RaldaLiaApp.initialized)
			RaldaLiaApp.getApp().initApp();
		Intent intent = getIntent();
		final String actionType = intent.hasExtra("internal") ? "internal" : (intent.hasExtra("link") ? "link" : (intent.hasExtra("url") ? "url" : null));
		if (actionType == null)
		{
			pendingLink = null;
			dataUri = intent.getData() != null ? intent.getData().toString() : null;
		}
			else
				pendingLink = intent.getStringExtra(actionType);
		String link = pendingLink;
		if (link == null)
		{
			link = dataUri;
			// Data URIs of the intent: form that name a package, or that lack "://", are ignored,
			// and the activity just closes.
			if (link != null)
				if ((link.contains("intent:") && link.contains("package=")) || !link.contains("://"))
					link = null;
		}
		if (link == null)
			finish();
		else
			openLink(link);
	}
}
