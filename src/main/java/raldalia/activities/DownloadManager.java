/*
 * Keeps a list of downloads as one JSON object keyed by link, saves it to preferences as a string,
 * and shows one row per entry tagged with that link. The dialog adds entries through addDownload
 * and can also start them a second later. Tapping a row calls startDownload, which hands the
 * transfer to ApiClientBase and binds progressBar, statusImage and progressText to that row.
 * Progress broadcasts are received only between onResume and onPause; they are throttled and
 * applied to those shared views and to the stored list, and an end or abort unbinds the views.
 * refreshList rebuilds every row and nulls progressBar, after which the receiver finds the row
 * again by its tag.
 */
package raldalia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.ApiClientBase;
import app.config.BaseApp;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.storage.ProxyServer;
import app.ui.DownloadMenuListener;
import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

public class DownloadManager extends BaseApp
{

	public ProxyServer streamServer;


	/**
	 * Preference key of the downloads list
	 */
	public final String downloadsListKey = "downloader_downloads_list";


	/**
	 * Store downloads list
	 * */
	public JSONObject downloads;


	/**
	 * Current download file
	 * */
	public File file;



	/**
	 * Progress bar for download progress
	 * */
	public ProgressBar progressBar;


	/**
	 * Status image of current download
	 * */
	public ImageView statusImage;


	/**
	 * Download progress as text
	 * */
	public TextView progressText;


	/**
	 * Download Path
	 * */
	public String currentPath = "";


	/**
	 * Download Progress
	 * */
	public int currentProgress = 0;




	/**
	 * Counts progress broadcasts since the last end or abort. Each delayed update compares it with
	 * the value it saw on arrival to skip stale updates, and it is reset to 0 when a download ends
	 * or aborts.
	 */
	public int progressUpdates = 0;


	/**
	 * Main views
	 * */
	public LinearLayout downloadsHolder;
	/**
	 * Built once in onCreate around a single inflated view, so its link and name fields are
	 * cleared after each use rather than recreated.
	 */
	public AlertDialog newDownloadDialog;
	public AlertDialog.Builder dialogBuilder;




	/**
	 * Clears both dialog fields when the delete button is pressed.
	 */
	private class DeleteListener implements View.OnClickListener {

		private final EditText linkField;
		private final EditText nameField;

		private DeleteListener(EditText linkField, EditText nameField) {
			super();
			this.linkField = linkField;
			this.nameField = nameField;
		}

		@Override
		public void onClick(View v) {
			linkField.setText("");
			nameField.setText("");
		}
	}


	/**
	 * Clears both fields when the dialog is cancelled, so the reopened dialog starts empty.
	 */
	private class CancelListener implements DialogInterface.OnCancelListener {

		private final EditText linkField;
		private final EditText nameField;

		private CancelListener(EditText linkField, EditText nameField) {
			super();
			this.linkField = linkField;
			this.nameField = nameField;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			linkField.setText("");
			nameField.setText("");
		}
	}


	/**
	 * Calls startDownload on the manager held by the given StartListener, for the link captured
	 * when the start button was pressed.
	 */
	private class StartRunnable implements Runnable {

		private final StartListener start;
		private final String link;

		private StartRunnable(StartListener start, String link) {
			super();
			this.start = start;
			this.link = link;
		}

		@Override
		public void run()  {
			start.manager.startDownload(link);
		}
	}


	/**
	 * Fills the dialog from the clipboard's first item: the whole text becomes the link, and its
	 * last path segment, cut at the first "?", becomes the name.
	 */
	private class PasteListener implements View.OnClickListener {

		private final EditText linkField;
		private final EditText nameField;

		private PasteListener(EditText linkField, EditText nameField) {
			super();
			this.linkField = linkField;
			this.nameField = nameField;
		}

		@Override
		public void onClick(View v) {
			final ClipData clipData = DeviceUtils.clipboardManager.getPrimaryClip();
			// Leaves the fields untouched when the clipboard is empty or its first item has no
			// text.
			if (clipData == null || clipData.getItemCount() == 0 || clipData.getItemAt(0).getText() == null)
				return;
			final String clip = clipData.getItemAt(0).getText().toString();
			linkField.setText(clip);
			// File.getName keeps what follows the last separator, so "a/b/file.zip?t=1" gives
			// "file.zip?t=1", which the next step trims to "file.zip". Text without "?" is kept
			// whole.
			final File name = new File(clip);
			String fileName = name.getName();
			if (fileName.indexOf("?") >= 0)
				fileName = fileName.substring(0, fileName.indexOf("?"));
			nameField.setText(fileName);
		}
	}



	/**
	 * Handles the dialog's start button, which stores the entry as the add button does and then
	 * starts it.
	 */
	private class StartListener implements View.OnClickListener {


		private final EditText linkField;
		private final EditText nameField;

		private final DownloadManager manager;


		private StartListener(DownloadManager manager, EditText linkField, EditText nameField) {
			super();
			this.manager = manager;
			this.linkField = linkField;
			this.nameField = nameField;
		}

		@Override
		public void onClick(View v) {
			final String link = linkField.getText().toString();
			// addDownload redraws the list synchronously, so the row tagged with this link exists
			// before the delayed start looks it up.
			manager.addDownload(link, nameField.getText().toString());
			linkField.setText("");
			nameField.setText("");
			// The link is kept in a local before the fields are cleared. The start runs one second
			// (1 * 1000 ms) later on the main handler.
			DeviceUtils.mainHandler.postDelayed(new StartRunnable(this, link), 1 * 1000);
			manager.newDownloadDialog.dismiss();
		}
	}


	/**
	 * Creates an entry with progress 0 and a path from AppStorage.getFilePath(name), stores it
	 * under its link, and persists the whole list before redrawing. Because the link is the key,
	 * adding a link that is already listed replaces its entry and drops its progress and finished
	 * flag.
	 */
	public void addDownload(String link, String name)
	{
		final JSONObject download = JsonUtils.put(JsonUtils.put(new JSONObject(), "link", link), "name", name);
		final String path = AppStorage.getFilePath(name);
		final JSONObject downloadWithProgress = JsonUtils.put(JsonUtils.put(download, "path", path), "progress", 0);
		downloads = JsonUtils.put(downloads, link, downloadWithProgress);
		BaseApplication.savePreferenceString(downloadsListKey, downloads.toString());
		refreshList();
	}


	@SuppressLint("InflateParams")
	public void refreshList()
	{
		// Removing the old rows makes any view references into them stale, so progressBar is
		// nulled and the receiver rebinds to the new row.
		downloadsHolder.removeAllViews();
		progressBar = null;
		final String[] links = JsonUtils.getKeys(downloads);
		if (links != null)
		{
			for(String link : links)
			{
				final JSONObject download = JsonUtils.getObject(link, downloads);
				final String name = JsonUtils.getString("name", download);
				final String path = JsonUtils.getString("path", download);
				// Entries missing a name or a path are skipped and get no row.
				if (path == null || name == null || link == null)
					continue;
				final View row = getLayoutInflater().inflate(R.layout.fallon_messenger_view_download_v2, null);
				// Click handlers, startDownload and the progress receiver all find this row
				// through the link tag.
				row.setTag(link);
				TextView txtName = (TextView) row.findViewById(R.id.Txt_DownloadFileName);
				txtName.setText(name);
				row.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// A long press opens the per-download popup menu. Returning false does not
						// consume the event.
						Object objLink = v.getTag();
						if (objLink == null)
						{
							BaseApplication.showLongToast("Problem Getting Link !");
							return false;
						}
						String link = objLink.toString();
						showDownloadPopup(v, link);
						return false;
					}
				});
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Object objLink = v.getTag();
						if (objLink == null)
						{
							BaseApplication.showLongToast("Problem Getting Link !");
							return;
						}
						String link = objLink.toString();
						startDownload(link);
					}
				});


				if (download.has("finished"))
				{
					TextView txtProgress = (TextView) row.findViewById(R.id.Txt_DownloadProgress);
					txtProgress.setText("100");
				}
				// Shows the stored progress with a percent sign, using "0" when it is absent. A
				// finished entry reads "100%" because its progress was saved as 100.
				final String progressStr = JsonUtils.getString("progress", download);
				final String progress = progressStr == null ? "0" : progressStr;
				TextView txtProgress = (TextView) row.findViewById(R.id.Txt_DownloadProgress);
				txtProgress.setText(progress + "%");
				downloadsHolder.addView(row);
			}
		}
		// Zero children means no entry had both a name and a path, so a placeholder with a title
		// and a reason is shown instead.
		if (downloadsHolder.getChildCount() == 0)
		{
			View noPostsError = getLayoutInflater().inflate(R.layout.fallon_messenger_dialog_no_post_error, null);
			TextView txtErrTitle = (TextView) noPostsError.findViewById(R.id.TxtProblemTitle);
			txtErrTitle.setText("دانلود (0)");
			TextView txtErrReason = (TextView) noPostsError.findViewById(R.id.TxtProblemReason);
			txtErrReason.setText("لیست دانلود خالی است");
			downloadsHolder.addView(noPostsError);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallon_activity_downloads);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_download);
		downloadsHolder = (LinearLayout) findViewById(R.id.LinDownloadsHolder);
		// If parsing yields null, which the code allows for, an empty list is used.
		final String downloadsStr = BaseApplication.preferences.getString(downloadsListKey, "");
		downloads = JsonUtils.parse(downloadsStr);
		if (downloads == null)
			downloads = new JSONObject();

		// The new-download dialog is built once here and reused each time the menu item shows it.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		View addDialogView = getLayoutInflater().inflate(R.layout.fallon_dialog_new_download, null);
		final EditText edtTxtLink = (EditText) addDialogView.findViewById(R.id.download_link);
		final EditText edtTxtName = (EditText) addDialogView.findViewById(R.id.save_name);
		ImageButton btnDelete = (ImageButton) addDialogView.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new DeleteListener(edtTxtLink, edtTxtName));
		ImageButton btnAdd = (ImageButton) addDialogView.findViewById(R.id.btn_add);
		// The add button stores the entry without starting it.
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDownload(edtTxtLink.getText().toString(), edtTxtName.getText().toString());
				edtTxtLink.setText("");
				edtTxtName.setText("");
				newDownloadDialog.dismiss();
			}
		});
		ImageButton btnStart = (ImageButton) addDialogView.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new StartListener(this, edtTxtLink, edtTxtName));
		ImageButton btnPaste = (ImageButton) addDialogView.findViewById(R.id.btn_paste_link);
		btnPaste.setOnClickListener(new PasteListener(edtTxtLink, edtTxtName));
		dialogBuilder.setView(addDialogView);
		dialogBuilder.setOnCancelListener(new CancelListener(edtTxtLink, edtTxtName));
		newDownloadDialog = dialogBuilder.create();
		// Runs after downloads is loaded, because refreshList needs it non-null.
		refreshList();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.fallon_ac_downloads_main_menu, menu);
		return true;
	}


	/**
	 * The add action shows the new-download dialog and the home arrow finishes the activity, both
	 * returning true. Any other item goes to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		int selected = item.getItemId();
		if (selected == R.id.action_add_new_download)
		{
			newDownloadDialog.show();
		}
		else if (selected == android.R.id.home)
		{
			finish();
		}
		else
			return super.onMenuItemSelected(featureId, item);
		return true;
	}



	@Override
	public void onResume()
	{

		// The receiver is registered only while the activity is in the foreground, so updates sent
		// while it is paused reach neither the views nor the stored list.
		final IntentFilter mFilter;
		mFilter = new IntentFilter("ir.fallon.download_progress");
		registerReceiver(progressReceiver, mFilter);
		super.onResume();
	}


	@Override
	public void onPause()
	{
		try
		{
			// Unregistering a receiver that is not registered throws, and that exception is
			// ignored here.
			unregisterReceiver(progressReceiver);
		}
		catch(Exception ignored){}
		super.onPause();
	}


	/**
	 * Reads the link, an end or abort marker and an optional percentage from each broadcast, then
	 * applies them a second later on the main handler. A broadcast without a link is dropped.
	 */
	public final BroadcastReceiver progressReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// For an ordered broadcast, this keeps it from reaching lower-priority receivers.
			abortBroadcast();
			progressUpdates++;
			String link = intent.getExtras().getString("link");
			if (link == null)
				return;
			boolean ended = false, aborted = false;
			// A finish extra wins over an abort extra when both are present.
			if (intent.hasExtra("download_finish"))
				ended = true;
			else if (intent.hasExtra("download_abort"))
				aborted = true;
			int progress = 0;
			if (intent.hasExtra("progress_update"))
			{
				String stringPercent = intent.getExtras().getString("progress_update");
				if (stringPercent != null)
					progress = Integer.valueOf(stringPercent);
			}
			// Captured so the delayed run can tell whether newer broadcasts arrived. If broadcasts
			// 1 to 12 all arrive before the first delayed run, runs 1 to 11 see 12, which is not a
			// multiple of 10, and return, unless one carries 100 or an end or abort. Only run 12
			// applies its value.
			final int prevUpdates = progressUpdates;
			final String _link = link;
			final int _progress = progress;
			final boolean _ended = ended;
			final boolean _aborted = aborted;
			DeviceUtils.mainHandler.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					// update the UI only if no newer update arrived, on every tenth update, at 100%, or when the download ends
					if (!(prevUpdates == progressUpdates || progressUpdates % 10 == 0 || _progress == 100 || _ended || _aborted))
						return;
					// After refreshList or an end, no row is bound. The row is found again by its
					// link tag and shown as active, and the update is dropped if the row is
					// missing.
					if (progressBar == null)
					{
						View row = downloadsHolder.findViewWithTag(_link);
						if (row == null)
							return;
						progressBar = (ProgressBar) row.findViewById(R.id.ProgFileLoader);
						Animation rotation = AnimationUtils.loadAnimation(DownloadManager.this, R.anim.rotation);
						rotation.setFillAfter(true);
						progressBar.startAnimation(rotation);
						statusImage = (ImageView) row.findViewById(R.id.ImgFileStat);
						progressText = (TextView) row.findViewById(R.id.Txt_DownloadProgress);
						statusImage.setImageResource(R.drawable.icon_media_pause);
					}
					// An end or abort stops the animation, hides the bar, and shows the download
					// icon on abort or the play icon on finish. It then unbinds the views and
					// resets the counter; if nothing is bound it does nothing.
					if (_ended || _aborted)
					{
						if (progressBar != null)
						{
							progressBar.setProgress(0);
							progressBar.clearAnimation();
							progressBar.setVisibility(View.INVISIBLE);
							statusImage.setImageResource(_aborted ? R.drawable.icon_download : R.drawable.icon_media_play);
							statusImage = null;
							progressBar = null;
							progressUpdates = 0;
						}
						return;
					}
					// Zero or negative progress changes nothing.
					if (_progress <= 0)
						return;
					// At 100 the entry is marked finished, so startDownload refuses it afterwards.
					// The bar itself is left for the end broadcast to clear.
					if (_progress == 100)
					{
						progressText.setText("100%");
						JSONObject downloadItem = JsonUtils.getObject(_link, downloads);
						downloadItem = JsonUtils.put(JsonUtils.put(downloadItem, "finished", 1), "progress", 100);
						downloads = JsonUtils.put(downloads, _link, downloadItem);
						BaseApplication.savePreferenceString(downloadsListKey, downloads.toString());
					}
					else
					{
						// Any exception while updating the views or the stored entry is shown as a
						// toast and ends this run.
						try {
							if (progressBar.getVisibility() != View.VISIBLE)
								progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(_progress);
							progressText.setText(_progress + "%");
							JSONObject downloadItem = JsonUtils.getObject(_link, downloads);
							downloadItem = JsonUtils.put(downloadItem, "progress", _progress);
							downloads = JsonUtils.put(downloads, _link, downloadItem);
							BaseApplication.savePreferenceString(downloadsListKey, downloads.toString());
						}
						catch (Exception e) {
							BaseApplication.showLongToast("Download Error : " + e.getMessage());
							return;
						}
					}

				}
			}, 1 * 1000);


		}
	};


	/**
	 * The popup's clicks go to DownloadMenuListener with this activity and the row's link.
	 */
	private void showDownloadPopup(View view, String link)
	{
		PopupMenu popup = new PopupMenu(view.getContext(), view);
		popup.setOnMenuItemClickListener(new DownloadMenuListener(this, link));
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.fallon_ac_downloads_popup_menu, popup.getMenu());
		popup.show();
	}


	/**
	 * Starts the download for a listed link, or cancels it if that same link is already
	 * downloading. It refuses with a toast when the link is unknown, the network is off, another
	 * link is downloading, or the entry is finished.
	 */
	public void startDownload(String link)
	{
		if (!downloads.has(link))
		{
			BaseApplication.showLongToast("No Such File Founded");
			return;
		}
		final Context context = BaseApplication.appContext;
		final boolean onWifi = DeviceUtils.isNetworkConnected();
		if (!onWifi)
		{
			BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
			return;
		}
		// Starting the current download again acts as a toggle that cancels it.
		if (ApiClientBase.isDownloading() && ApiClientBase.currentDownload.equals(link))
		{
			ApiClientBase.cancelDownload(link);
			return;
		}
		else if (ApiClientBase.isDownloading())
		{
			BaseApplication.showResourceToast(R.string.str_currently_downloading_try_later);
			return;
		}
		JSONObject downloadItem = JsonUtils.getObject(link, downloads);
		if (downloadItem.has("finished"))
		{
			BaseApplication.showLongToast("File Already Downloaded");
			return;
		}
		String name = JsonUtils.getString("name", downloadItem);
		currentPath = JsonUtils.getString("path", downloadItem);
		// Stored progress below 1 is raised to 1, so a new entry at 0 starts the bar at 1, while
		// 45 stays 45.
		currentProgress = JsonUtils.getInt("progress", downloadItem);
		currentProgress = currentProgress < 1 ? 1 : currentProgress;
		// The target file is created empty if it is missing, before the transfer starts; a failure
		// to create it is ignored.
		file = new File(currentPath);
		if (!file.exists())
			try {
				file.createNewFile();
			}
			catch (Exception e) {

			}
		// The row tagged with this link must exist. It is bound as the active row before
		// ApiClientBase.startDownload receives the link and the stored path.
		View row = downloadsHolder.findViewWithTag(link);
		progressBar = (ProgressBar) row.findViewById(R.id.ProgFileLoader);
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		rotation.setFillAfter(true);
		progressBar.startAnimation(rotation);
		progressBar.setProgress(currentProgress);
		statusImage = (ImageView) row.findViewById(R.id.ImgFileStat);
		progressText = (TextView) row.findViewById(R.id.Txt_DownloadProgress);
		statusImage.setImageResource(R.drawable.icon_media_pause);
		ApiClientBase.startDownload(link, currentPath, null, null);

	}


}
