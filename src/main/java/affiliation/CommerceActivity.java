/*
 * Shows a product screen through a fragment router, using the app-wide socialModel as its session
 * and mediaModel as its API, and reacts to two app broadcasts while it is in the foreground. If
 * the app is not yet initialized, onCreate sends the user to LauncherActivity and finishes this
 * activity without routing. onResume registers a sync receiver and a subjects-update receiver that
 * call the subclass hooks. onPause unregisters them and clears the fields so the next onResume
 * builds new ones. buildMessage looks up a post by code and lets formatRequest strip that post's
 * prefixes from the text.
 */
package affiliation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.config.BaseFragment;
import app.config.ExamApiBase;
import app.config.FragmentRouterActivity;
import app.paths.BaseApplication;
import app.ui.LauncherActivity;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public abstract class CommerceActivity extends FragmentRouterActivity {

	public static String lastShown;
	public static boolean routed;
	public SyncReceiver syncReceiver;
	public SubjectsReceiver subjectsReceiver;

	@Override
	public final String buildMessage(final String subject, String message, String inCodePayload) {
		// The third argument is used as an item code; the post found for it supplies the code and
		// discussion prefixes that formatRequest removes.
		JSONObject postData = RaldaLiaApp.socialModel.getItem(inCodePayload);

		return formatRequest(subject, message, postData);
	}

	public abstract void onSynced();

	public abstract void onSubjectsUpdated();

	@Override
	public final DownloadItemBase getSession() {
		return RaldaLiaApp.socialModel;
	}

	@Override
	public final ExamApiBase getApi() {
		return RaldaLiaApp.mediaModel;
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// super.onCreate still runs before finishing, because Android requires it. The extra,
		// keyed by this class's name, tells the launcher where it was opened from, and the return
		// skips routing.
		if (!RaldaLiaApp.initialized) {
			super.onCreate(savedInstanceState);
			Intent intent = new Intent(CommerceActivity.this, LauncherActivity.class);
			intent.putExtra(CommerceActivity.class.toString(), true);
			CommerceActivity.this.startActivity(intent);
			CommerceActivity.this.finish();
			return;
		}

		super.onCreate(savedInstanceState);

		// Without a router container there is nowhere to place the fragment from createConfig, so
		// only a toast is shown.
		if (routerContainer == null) {
			BaseApplication.showLongToast(BaseApplication.getStringOrEmpty(R.string.messenger_router_not_suitable));
		} else {
			showFragment(createConfig());
		}
	}


	public void logNavigation(String message) {
		BaseApplication.showLongToast("Going To Show : " + message);

	}

	public abstract BaseFragment createConfig();

	// The checkout, for a cart shown outside a CartFragment
	public BaseFragment createPurchaseFragment() {
		return new PurchaseFragment();
	}

	@Override
	public final void onPause() {
		if (syncReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered. The exception is
			// swallowed, and in that case the field is not cleared.
			try {
				final SyncReceiver syncReceiver1 = syncReceiver;
				unregisterReceiver(syncReceiver1);
				syncReceiver = null;
			} catch (Exception ignore) {
			}
		}

		if (subjectsReceiver != null) {
			try {
				final SubjectsReceiver subjectsReceiver1 = subjectsReceiver;
				unregisterReceiver(subjectsReceiver1);
				subjectsReceiver = null;
			} catch (Exception ignore) {
			}
		}
		super.onPause();
	}

	@Override
	public final void onResume() {

		// The null checks keep each receiver from being registered twice between a pause and a
		// resume.
		if (syncReceiver == null) {
			syncReceiver = new SyncReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Only an ordered broadcast can be aborted; aborting it stops lower-priority
					// receivers from getting it.
					if (isOrderedBroadcast())
						abortBroadcast();
					onSynced();
				}
			};

			registerReceiver(syncReceiver,
					new IntentFilter("ir.fallon.Commerce.synced"));
		}

		if (subjectsReceiver == null) {
			subjectsReceiver = new SubjectsReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					if (isOrderedBroadcast())
						abortBroadcast();
					onSubjectsUpdated();
				}
			};
			registerReceiver(subjectsReceiver,
					new IntentFilter("ir.fallon.Commerce.subjectsupdate"));
		}


		super.onResume();
	}

	public abstract class SubjectsReceiver extends BroadcastReceiver {
	}

	public abstract class SyncReceiver extends BroadcastReceiver {
	}

	// Strips the post's code and discussion prefixes from the message
	@Override
	public String formatRequest(String withStuff, String message, JSONObject data) {
		// The message is preferred and the subject is the fallback. For example, with code "c12"
		// and discussion "d7", "c12__d7__hi" becomes "hi". The discussion prefix is stripped only
		// when a code exists.
		String regex = message != null ? message : withStuff;

		final String codPrefixed = DownloadItemBase.getCode(data);
		if (codPrefixed == null)
			return regex;
		regex = regex.replace(codPrefixed + "__", "");
		final String discPrefixed = DownloadItemBase.getDiscussion(data);
		if (discPrefixed == null)
			return regex;
		regex = regex.replace(discPrefixed + "__", "");
		return regex;
	}
}
