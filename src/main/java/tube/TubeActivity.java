/*
 * Base activity for the tube screens. It sends the user to the launcher until the app is
 * initialized, then shows the fragment from createRootFragment. While resumed, it turns sync,
 * channel-update, subjects-update and fully-loaded broadcasts into view refreshes or fragment
 * changes. onResume creates and registers the receivers, and onPause unregisters and clears them.
 * The static pendingUpdates and currentChannelId are shared by all instances.
 */
package tube;

import android.annotation.SuppressLint;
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

import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public abstract class TubeActivity extends FragmentRouterActivity {
  public AbortBroadcastReceiver subjectsReceiver;
  public BroadcastReceiver channelReceiver;
  public BroadcastReceiver fullyLoadedReceiver;
  public BroadcastReceiver syncReceiver;
  /**
   * Shared across activity instances; its values are channel ids, and onRetry replaces it with an
   * empty object when it goes back from the root.
   */
  public static JSONObject pendingUpdates = new JSONObject();
  public static String currentChannelId;

  @Override
  public final void onRetry() {
    // Only an AppSession fragment is reset. If it is then at its root, the inherited back handling
    // runs and pending updates are dropped.
    BaseFragment fragment = getActiveFragment();
    if (fragment instanceof AppSession) {
      ((AppSession) fragment).resetState();
      if (((AppSession) currentFragment).isAtRoot()) {
        super.onBackPressed();
        pendingUpdates = new JSONObject();
      }
    }
  }

  @Override
  public final String formatRequest(String text, String response, JSONObject item) {
    // Prefers response over text and strips the item's "code__" and "discussion__" prefixes; for
    // example, text "abc__hi" with code "abc" and no response gives "hi". With no code, the
    // discussion prefix stays too.
    String replacer = response != null ? response : text;
    String code = DownloadItemBase.getCode(item);
    if (code == null) return replacer;
    replacer = replacer.replace(code + "__", "");
    String discussion = DownloadItemBase.getDiscussion(item);
    if (discussion == null) return replacer;
    return replacer.replace(discussion + "__", "");
  }

  public static void removePendingFor(String channelCid) {
    String[] keys = JsonUtils.keys(pendingUpdates);
    if (keys == null) return;
    if (keys.length == 0) return;
    // Walks the keys from the end and removes each entry whose value equals channelCid.
    for (int i = keys.length - 1; i >= 0; i--) {
      String value = JsonUtils.getString(keys[i], pendingUpdates);
      if (value.equals(channelCid)) pendingUpdates.remove(keys[i]);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    // Before initialization the launcher runs first, with an extra keyed by this class's
    // toString(), and this activity finishes without restoring its saved state.
    if (!RaldaLiaApp.initialized) {
      super.onCreate(null);
      Intent login = new Intent(this, LauncherActivity.class);
      login.putExtra(TubeActivity.class.toString(), true);
      startActivity(login);
      finish();
      return;
    }

    super.onCreate(savedInstanceState);

    // Without a router container, a toast is shown and no root fragment is added.
    if (routerContainer == null) {
      String text =
          BaseApplication.getStringOrEmpty(R.string.messenger_router_not_suitable);
      BaseApplication.showLongToast(text);
      return;
    }

    final int[] drawables =
        new int[] {
          R.drawable.widget_button_square_border_white_background_10caff,
          R.drawable.widget_button_square_border_white_background_ffc000
        };
    final int index = (int) (Math.random() * 2);
    final int first = drawables[index];
    final int second = drawables[index == 0 ? index + 1 : index - 1];

    showFragment(createRootFragment());
  }

  public abstract BaseTubeRouter createChildRouter();

  public abstract BaseFragment createRootFragment();

  @Override
  public final void onResume() {

    // Each receiver is built only when its field is null, which onPause ensures, so every resume
    // after a pause registers new instances.
    if (syncReceiver == null) {
      syncReceiver =
          new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
              // A finished sync is passed on as a refresh request for the current messenger view.
              sendBroadcast(
                  new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
            }
          };
      try {
        unregisterReceiver(syncReceiver);
      } catch (Exception e) {
        //
      }
      registerReceiver(syncReceiver, new IntentFilter("ir.example.Tube.synced"));
    }

    if (subjectsReceiver == null) {
      subjectsReceiver = new AbortBroadcastReceiver();
      try {
        unregisterReceiver(subjectsReceiver);
      } catch (Exception e) {
        //
      }
      registerReceiver(subjectsReceiver, new IntentFilter("ir.example.Tube.subjectsupdate"));
    }

    // No subjects are cached yet, so a subjects-update broadcast goes out; the subjects receiver
    // aborts it only if it arrives ordered.
    final String subjects = RaldaLiaApp.notifyModel.getStringValue("channel_subjects");

    if (subjects == null) {
      final Intent subjectsUpdate = new Intent("ir.example.Tube.subjectsupdate");
      sendBroadcast(subjectsUpdate);
    }

    if (channelReceiver == null) {
      channelReceiver =
          new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
              final String cid = intent.getStringExtra("CID_UPDATE");
              // Only an update for the channel now shown triggers a refresh; with no current
              // channel the broadcast is ignored.
              if (currentChannelId == null) return;
              if (cid.equals(currentChannelId)) {
                Intent refresh =
                    new Intent("ir.raldaLia.messengerFragment.refresh_current_view");
                sendBroadcast(refresh);
              }
            }
          };
      try {
        unregisterReceiver(channelReceiver);
      } catch (Exception e) {
        //
      }
      registerReceiver(channelReceiver, new IntentFilter("ir.example.Tube.channelupdate"));
    }

    if (fullyLoadedReceiver == null) {
      fullyLoadedReceiver =
          new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
              // On a fully-loaded broadcast, shows a fragment titled with currentChannelId.
              showFragmentWithTitle(currentChannelId);
            }
          };
      try {
        unregisterReceiver(fullyLoadedReceiver);
      } catch (Exception e) {
        //
      }
      registerReceiver(fullyLoadedReceiver, new IntentFilter("ir.example.Tube.fullyloaded"));
    }

    super.onResume();
  }

  @Override
  public final void onPause() {

    // Each registered receiver is unregistered and its field set to null, so the next onResume
    // creates and registers it again.
    if (syncReceiver != null) {
      unregisterReceiver(syncReceiver);
      syncReceiver = null;
    }

    if (channelReceiver != null) {
      unregisterReceiver(channelReceiver);
      channelReceiver = null;
    }

    if (subjectsReceiver != null) {
      unregisterReceiver(subjectsReceiver);
      subjectsReceiver = null;
    }

    if (fullyLoadedReceiver != null) {
      unregisterReceiver(fullyLoadedReceiver);
      fullyLoadedReceiver = null;
    }

    super.onPause();
  }

  @Override
  public final DownloadItemBase getSession() {
    return RaldaLiaApp.notifyModel;
  }

  @Override
  public final ExamApiBase getApi() {
    return RaldaLiaApp.deviceModel;
  }

  /**
   * Looks the item up by id in the notify model, then strips its prefixes through formatRequest.
   */
  @Override
  public final String buildMessage(String message, String reply, String id) {
    JSONObject item = RaldaLiaApp.notifyModel.getItem(id);
    return formatRequest(message, reply, item);
  }

  @Override
  public final void onBackPressed() {
    if (slidingMenu != null && slidingMenu.b()) {
      slidingMenu.d();
    } else if (getActiveFragment() instanceof BaseTubeRouter) {
      BaseApplication.showLongToast("This is An Error : Handle It On Child TubeRouter");
    } else if (getActiveFragment()
        instanceof AppSession) { // to cover child router back pressed
      if (((AppSession) currentFragment).isAtRoot()) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }
}
