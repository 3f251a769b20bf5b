package app.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.lms.LmsRequests;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import exam.OpenExamClickListener;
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
    * The exam list's take link (activity=examtaker&eid=E): the user's online exam E is fetched and
    * opened in the exam taker on the LMS's session and api, as an exam post opens its exam; the
    * "finished" intent keeps LinkRouter and its loading dialog up until then. Other links get
    * LinkRouter's own handling.
    */
   @Override
   public Intent buildDeepLinkIntent(final Activity activity, LoadingDialog loadingDialog, Uri playUri)
   {
      final String eid = playUri.getQueryParameter("eid");
      if (!"examtaker".equals(playUri.getQueryParameter("activity")) || eid == null)
         return null;
      RequestTask task = ApiClientBase.createTaskWithCallback(new ContextCallback(activity)
      {
         @Override
         public void onBytes(byte[] bytes)
         {
         }

         @Override
         public void onText(String text)
         {
            JSONObject exam = JsonUtils.getObject(eid, JsonUtils.getObject("exams", ApiClientBase.parseJsonObject(text)));
            OpenExamClickListener.open(activity, exam, DownloadItemBase.splitItems(JsonUtils.getObject("questions", exam)), searchModel, fileModel);
            activity.finish();
         }
      });
      task.progressDialog = loadingDialog;
      task.execute(LmsRequests.buildJsonUrl("Exams/My"));
      return new Intent("finished");
   }

   @Override
   public void handleExecResponse(JSONObject exec)
   {
   }
}
