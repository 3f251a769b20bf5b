package app.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import app.storage.LoadingDialog;
import telbeno.MainActivity;
import telvorix.activities.ActivityOnlineExamCreator;

/**
 * The application the manifest names. It sets the identity and the server addresses before
 * RaldaLiaApp builds its storage, and names the screens the launcher routes to.
 */
public class MainApplication extends RaldaLiaApp
{
   /**
    * The one setting that points the app at its server (scheme, host and port), read from the
    * system property of this name; tests and the start command set it.
    */
   public static final String SERVER_PROPERTY = "sidaassistant.server";

   public static MainApplication Current()
   {
      return (MainApplication) getApp();
   }

   @Override
   public void onCreate()
   {
      // The storage folder names depend on appKey and the update flag file on ratio, so both are
      // set before super.onCreate builds the storage.
      appKey = "sidaassistant";
      ratio = 1;
      String server = System.getProperty(SERVER_PROPERTY, "http://localhost:8080");
      serverBaseUrl = server;
      jsonServerUrl = server;
      htmlServerUrl = server;
      serverFilter = server;
      userTag = server;
      super.onCreate();
   }

   @Override
   public void initModules()
   {
      loginActivity = MainActivity.class;
      mainActivity = MainActivity.class;
      extraActivity = ActivityOnlineExamCreator.class;
   }

   @Override
   public void startSyncModules()
   {
      searchModel.init();
      notifyModel.init();
      socialModel.init();
   }

   @Override
   public void loadSettings()
   {
      directDownloadUrl = ApiClientBase.toFullUrl(appKey + ".apk");
      versionUrl = ApiClientBase.buildMinimalHtmlUrl("app/version");
   }

   @Override
   public void loadProfile()
   {
      profileModel.loadProfile();
   }

   /**
    * No link of this app needs its own intent: LinkRouter's own handling serves them all.
    */
   @Override
   public Intent buildDeepLinkIntent(Activity activity, LoadingDialog loadingDialog, Uri playUri)
   {
      return null;
   }

   @Override
   public void handleExecResponse(JSONObject exec)
   {
   }
}
