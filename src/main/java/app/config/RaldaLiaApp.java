/*
 * Abstract application base holding process-wide static state: server URLs, storage, activity
 * classes, sync flags and the singleton modules. onCreate sets messages, activity classes and
 * storage, lets the subclass register modules, and counts app runs. initApp runs once to build
 * caches, initialize modules and maybe schedule the sync service. Activities call
 * routeFromLauncher and getApp, and they depend on BaseApplication.appContext already being set.
 */
package app.config;

import raldalia.SyncService;
import raldalia.activities.Contacts;
import raldalia.activities.PdfViewer;
import raldalia.activities.Profile;
import raldalia.activities.WebBrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ActionUrlBuilder;
import app.sida.ui.AndroidSettingsSync;
import app.sida.ui.AppStorage;
import app.profile.ProfileHelper;
import app.profile.UserSession;
import app.lms.LmsRequests;
import app.lms.LmsSyncHandler;
import app.chat.post.ChatStore;
import app.chat.post.MessengerApi;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import app.ui.LauncherActivity;
import affiliation.ApiUrls;
import affiliation.ShoppingCartSync;
import tube.TubeApi;
import tube.ChannelSyncRouter;
import http.ApiClient;
import http.HttpModel;

public abstract class RaldaLiaApp extends BaseApplication
{
   // =========================
   // Persistence / infra
   // =========================
   public static String userTag;
   public static String serverBaseUrl;
   public static String jsonServerUrl;
   public static String htmlServerUrl;

   public static AppStorage storage;


   // =========================
   // App identity / config
   // =========================
   public static String appKey;
   public static boolean initialized;
   public static String deviceId;

   /**
    * Namespaces preference keys by appKey; for example, appKey "k" with "Run1" gives
    * "k_ExecCheck_Run1".
    */
   public static String execCheckKey(String string)
   {
      return appKey + "_ExecCheck_" + string;
   }

   public abstract void startSyncModules();
   public abstract void loadSettings();
   public abstract void loadProfile();
   public abstract Intent buildDeepLinkIntent(Activity activity, LoadingDialog loadingDialog, Uri playUri);
   public abstract void initModules();

   //////// server messages //////
   public abstract void handleExecResponse(JSONObject exec);

   public static double ratio;
   public static String directDownloadUrl;
   public static String versionUrl;
   public static String apiHost;
   // =========================
   // server
   // =========================
   public static final ActionUrlBuilder defaultModel = new ActionUrlBuilder();


   public static Class<?> mainActivity;
   public static Class<?> alternateActivity;
   public static Class<?> shortcutActivity;
   public static Class<?> loginActivity;
   public static Class<?> homeActivity;
   public static Class<?> profileActivity;
   public static Class<?> contactsActivity;
   public static Class<?> pdfActivity;
   public static Class<?> webActivity;
   public static Class<?> extraActivity;
   public static String serverFilter;

   /**
    * Delegates to JsonUtils.sign using the static appKey.
    */
   public JSONObject signRequest(JSONObject params)
   {
      return JsonUtils.sign(appKey, params);
   }

   public static RaldaLiaApp getApp()
   {
      // Casts the application context of the current appContext; BaseApplication.appContext must
      // already be set, which SlidingMenuActivity does in onCreate and onResume.
      return (RaldaLiaApp) BaseApplication.appContext.getApplicationContext();
   }

   /**
    * Fallback key material used by padKey; 32 characters.
    */
   public String getSecretKey()
   {
      return "REPLACE_WITH_32_CHARACTER_SECRET";
   }

   /**
    * Produce exactly 32 characters:
    * - truncate if longer
    * - pad by cycling if shorter
    */
   public final String padKey(String key)
   {
      String secret = getSecretKey();

      // A null or empty key yields the fallback unchanged. A key of length 40 is cut to its first
      // 32 characters. A key "abc" gets fallback characters 0 through 28 appended, one at a time,
      // until it reaches 32.
      if (key != null && key.length() != 0)
      {
         int len = key.length();

         if (len > 32)
            return key.substring(0, 32);

         for (int i = 0; key.length() < 32; i++)
            key = new StringBuilder().append(key).append(secret.charAt(i)).toString();

         return key;
      }
      return secret;
   }

   /* ================= LIFECYCLE ================= */

   @Override
   public void onCreate()
   {
      super.onCreate();

      ApiClientBase.noConnectionMessage = BaseApplication.getStringOrEmpty(R.string.str_no_server_connection);
      BaseApplication.getStringOrEmpty(R.string.str_no_server_access);
      ApiClientBase.noResponseMessage = BaseApplication.getStringOrEmpty(R.string.str_no_server_response);
      BaseApplication.getStringOrEmpty(R.string.str_connecting_please_warit);
      RaldaLiaApp.homeActivity = LauncherActivity.class;
      RaldaLiaApp.contactsActivity = Contacts.class;
      RaldaLiaApp.profileActivity = Profile.class;
      RaldaLiaApp.pdfActivity = PdfViewer.class;
      RaldaLiaApp.webActivity = WebBrowser.class;
      // Storage must exist before initModules and before any download or cookie handling reads
      // RaldaLiaApp.storage.
      storage = new AppStorage();
      initModules();
      // Starts from 0 when the preference is absent, so the first launch stores 1.
      int runCount = BaseApplication.preferences.getInt(execCheckKey("RunCounter"), 0) + 1;
      BaseApplication.savePreferenceInt(execCheckKey("RunCounter"), runCount);
   }


   public final void initApp()
   {
      // The static flag makes repeat calls from routeFromLauncher or activity onResume return
      // immediately.
      if (initialized)
         return;

      initialized = true;
      dataModel.createCacheTables();
      profileModel.init();
      contentModel.init();
      syncModel.init();
      startSyncModules();
      // Sync is scheduled only when both switches are on and the Run1 flag has been set to false
      // by clearFirstRunFlag; the flag defaults to true, so a fresh install skips this block.
      if (RaldaLiaApp.syncEnabled == true && BaseApplication.preferences.getBoolean(
      execCheckKey("Run1"), true) == false && RaldaLiaApp.syncAllowed == true)
      {
         long sync = dataModel.getLongValue
         ("android_sync_interval");
         // A stored interval of zero or less falls back to 10. The value is in seconds, so 30
         // becomes 30000 ms.
         if (sync <= 0)
            sync = 10;
         syncIntervalMs = StringUtils.parseInt("" + sync * 1000L);
         if (!SyncService.running)
         {
            // Starting the service is deferred one second on the main handler and skipped if it is
            // already running.
            DeviceUtils.mainHandler.postDelayed(new SyncStarter(), 1000L);
         }
      }

   }

   /* ================= INTENT ================= */

   // Forwards to the screen whose class is named by an extra on the launch intent,
   // otherwise to loginActivity
   public void routeFromLauncher(Activity activity)
   {
      if (!initialized)
         initApp();

      Intent intent = activity.getIntent();
      if (intent == null)
         intent = new Intent();

      Intent next;
      // The extra keys are Class.toString() values such as "class pkg.Main"; mainActivity is
      // checked first, then shortcutActivity, then alternateActivity.
      if (mainActivity != null && intent.hasExtra(mainActivity.toString()))
      {
         next = new Intent(activity, mainActivity);
      }
      else if (shortcutActivity != null && intent.hasExtra(shortcutActivity.toString()))
      {
         next = new Intent(activity, shortcutActivity);
      }
      else if (alternateActivity != null && intent.hasExtra(alternateActivity.toString()))
      {
         next = new Intent(activity, alternateActivity);
      }
      else
      {
         String action = intent.getAction();
         // A VIEW or SEND launch is re-dispatched with the same intent and the launcher is left
         // open; any other launch goes to loginActivity and the launcher finishes.
         if (action != null && (action.equals("android.intent.action.VIEW")
               || action.equals("android.intent.action.SEND")))
         {
            activity.startActivity(intent);
         }
         else
         {
            activity.startActivity(new Intent(activity, loginActivity));
            activity.finish();
         }
         return;
      }
      activity.startActivity(next);
      activity.finish();
   }

   // =========================
   // Runtime lifecycle
   // =========================
   public static void clearFirstRunFlag()
   {
      // Once this runs, later initApp calls that find the sync switches on will schedule the sync
      // service.
      BaseApplication.savePreferenceBoolean(execCheckKey("Run1"), false);
   }

   // Sync polling interval (ms)
   public static int syncIntervalMs = 10 * 1000;

   public static final ProfileHelper serverModel = new ProfileHelper();

   public static final HttpModel httpModel = new HttpModel();

   /**
    * Shows a dialog that cannot be dismissed by back or outside taps. Settings and profile are
    * reloaded first, so directDownloadUrl holds its current value when the positive button opens
    * it. The neutral button closes the dialog and kills the app.
    */
   public static void showUpdateDialog(final Context context)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setIcon(R.drawable.icon_check);
      builder.setCancelable(false);
      builder.setTitle(BaseApplication.getStringOrEmpty(R.string.str_check_app_version));
      builder.setMessage(BaseApplication.getStringOrEmpty(R.string.str_use_updated_version_message));
      RaldaLiaApp app = RaldaLiaApp.getApp();
      app.loadSettings();
      app = getApp();
      app.loadProfile();
      String label = BaseApplication.getStringOrEmpty(R.string.str_direct_download);
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface di, int which) {
            StringUtils.openUrl(context, directDownloadUrl);
         }
      };
      builder.setPositiveButton(label, listener);
      label = BaseApplication.getStringOrEmpty(R.string.str_do_later);
      listener = new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            BaseApplication.killApp(null );
         }
      };
      builder.setNeutralButton(label, listener);
      builder.create().show();
   }

   // =========================
   // Modules (registered)
   // =========================
   public static final TubeApi deviceModel = new TubeApi();
   public static final MessengerApi cacheModel = new MessengerApi();
   public static final ApiUrls mediaModel = new ApiUrls();
   public static final LmsRequests fileModel = new LmsRequests();
   public static final AndroidSettingsSync dataModel = new AndroidSettingsSync();
   public static final UserSession profileModel = new UserSession();
   public static final ApiClient contentModel = new ApiClient();
   public static final ChannelSyncRouter notifyModel = new ChannelSyncRouter();
   public static final ChatStore syncModel = new ChatStore();
   public static final ShoppingCartSync socialModel = new ShoppingCartSync();
   public static final LmsSyncHandler searchModel = new LmsSyncHandler();

   /**
    * Find module by name
    */
   public static DownloadItemBase findModuleByName(String name)
   {
      // Names are compared against searchModel, contentModel, syncModel and profileModel in that
      // order, and the first match wins; a null name or no match gives null.
      if (name == null)
         return null;

      if (name.equals(searchModel.getStoreName()))
         return searchModel;

      if (name.equals(contentModel.getStoreName()))
         return contentModel;

      if (name.equals(syncModel.getStoreName()))
         return syncModel;

      if (name.equals(profileModel.getStoreName()))
         return profileModel;

      return null;
   }

   public static boolean syncAllowed = true;

   public static boolean syncEnabled = true;

   public static boolean updateCheckEnabled = true;
}
