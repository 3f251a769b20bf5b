/*
 * Builds server URLs and runs background downloads, and keeps a session cookie for requests to the
 * configured server. buildJsonUrl and buildMinimalHtmlUrl turn a page path into an endpoint.
 * startDownload checks the network, picks a RequestTask and attaches a ContextCallback. It then
 * runs the task on the thread pool, and the callback later broadcasts a finished or aborted event
 * through sendDownloadFinished or sendDownloadAborted. As a request helper, the instance reads its
 * cookie in prepareConnection and stores a changed cookie in handleResponse. The static
 * currentDownload links startDownload, cancelDownload and isDownloading.
 */
package app.config;

import android.content.Intent;
import android.os.AsyncTask;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;
import app.storage.HttpRequest;
import app.storage.StorageHelper;

import app.json.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public abstract class ApiClientBase extends HttpRequest
{
   /**
    * Plain defaults; RaldaLiaApp.onCreate overwrites both messages with localized strings before
    * any download can show them.
    */
   public static String noConnectionMessage = "No Server Connection";
   public static String noResponseMessage = "No Server Response";

   /**
    * Set once a call finds no network, so the "turn on internet" toast shows only once while
    * offline; the next call that finds a network clears it.
    */
   public static boolean internetWarned;
   /**
    * page must be non-null. One leading and one trailing slash are stripped, and every "//" is
    * removed outright rather than collapsed, so "/news/list/" becomes jsonServerUrl +
    * "/news/list/ui:json" and "a//b" becomes ".../ab/ui:json".
    */
   public static String buildJsonUrl(String page)
   {
      if (page.startsWith("/"))
         page = page.substring(1);
      int len = page.length();
      if (page.endsWith("/"))
         page = page.substring(0, len - 1);
      page = page.replaceAll("//", "");
      return new StringBuilder()
      .append(RaldaLiaApp.jsonServerUrl)
      .append("/").append(page).append("/ui:json").toString();
   }

   /**
    * Same path cleanup as buildJsonUrl, but uses htmlServerUrl and the minimal HTML suffix; for
    * example "/help/" gives htmlServerUrl + "/help/ui:minimalhtml".
    */
   public static String buildMinimalHtmlUrl(String page)
   {
      if (page.startsWith("/"))
         page = page.substring(1);
      int len = page.length();
      if (page.endsWith("/"))
         page = page.substring(0, len - 1);
      page = page.replaceAll("//", "");
      return new StringBuilder()
      .append(RaldaLiaApp.htmlServerUrl)
      .append("/").append(page).append("/ui:minimalhtml").toString();
   }

   /**
    * The branch is chosen by which of p_data and ui are null. Posted data is passed as a second
    * execute argument. A ui callback receives the bytes only when the reply has no "message" key.
    * With neither data nor ui, a successful reply is also saved to app storage under the URL's
    * file name.
    */
   public static void startDownload(final String url, String p_data, final RequestTask requestTask, final ContextCallback ui)
   {
      if(url==null)return;
      if (!DeviceUtils.isNetworkConnected())
      {
         if (internetWarned)
            return;
         internetWarned = true;
         BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
         return;
      }
      internetWarned = false;

      // A caller-supplied task is reused as is; otherwise a fresh mode-3 task bound to the shared
      // defaultModel helper is built.
      RequestTask t = requestTask;
      if (t == null)
         t = ApiClientBase.newDownloadTask();
      // When a server filter is set, a URL that does not contain it gets a helper whose connection
      // and response hooks do nothing, so this class's cookie loading and saving never run for
      // that host.
      if (RaldaLiaApp.serverFilter != null)
      {
         if (url == null || url.contains(RaldaLiaApp.serverFilter) == false)
            t.httpHelper = new HttpRequest(url) {
               @Override
               public final void prepareConnection() {
               }

               @Override
               public final String getUserAgent() {
                  return null;
               }

               @Override
               public final void handleResponse(String b) {
               }
            };
      }
      t.mode = 3;
      // The same URL goes into three extras so receivers can look for the progress event under any
      // of these keys.
      Intent broadcast = new Intent("ir.fallon.download_progress");
      broadcast.putExtra("link", url);
      broadcast.putExtra("download_inprogress", url);
      broadcast.putExtra("inprogress", url);
      t.broadcastIntent = broadcast;
      // Recorded before execution so cancelDownload can find this task by its URL.
      currentDownload = t;
      if (p_data != null && ui != null)
      {
         t.listener = new ContextCallback(ui.context) {
            @Override
            public final void onText(String b) {
            }

            @Override
            public final void onBytes(byte[] b) {
               String location = url;
               // A literal "cancel" payload counts as an abort with no toast; a null payload means
               // no server connection, so a toast is shown and the download is aborted.
               if (b != null && !new String(b).equals("cancel")) {
                  String outcome = new String(b);
                  // A top-level "message" key marks a server-side error reply; the bytes are then
                  // withheld from ui and an abort is broadcast instead.
                  Object message = JsonUtils.getValue("message", JsonUtils.parseObject(outcome));
                  if (message == null) {
                     ui.onBytes(b);
                     sendDownloadFinished(location);
                  } else {
                     sendDownloadAborted(location);
                  }

               } else {
                  if (b == null)
                     BaseApplication.showLongToast(noConnectionMessage);

                  sendDownloadAborted(location);
               }
            }
         };
         // Runs on the shared thread pool so several tasks can proceed in parallel instead of
         // queuing on AsyncTask's serial executor.
         t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, p_data);
      }
      else if (p_data == null && ui != null)
      {
         t.listener = new ContextCallback(ui.context) {
            @Override
            public final void onText(String b) {
            }

            @Override
            public final void onBytes(byte[] b) {
               String location = url;
               if (b != null && !new String(b).equals("cancel")) {

                  String outcome = new String(b);
                  Object message = JsonUtils.getValue("message", JsonUtils.parseObject(outcome));
                  if (message == null) {
                     ui.onBytes(b);
                     sendDownloadFinished(location);
                  } else {
                     sendDownloadAborted(location);
                  }

               } else {
                  if (b == null)
                     BaseApplication.showLongToast(noConnectionMessage);

                  sendDownloadAborted(location);
               }
            }
         };
         t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
      }
      else if (p_data != null && ui == null)
      {
         // With no UI callback, the application context backs the listener, so the result only
         // produces a finished or aborted broadcast.
         t.listener = new ContextCallback(BaseApplication.getAppContext()) {
            @Override
            public final void onText(String b) {
            }

            @Override
            public final void onBytes(byte[] b) {
               String location = url;
               if (b != null && !new String(b).equals("cancel")) {
                  String outcome = new String(b);
                  Object message = JsonUtils.getValue("message", JsonUtils.parseObject(outcome));
                  if (message != null) {
                     sendDownloadAborted(location);
                  } else {
                     sendDownloadFinished(location);
                  }

               } else {
                  if (b == null)
                     BaseApplication.showLongToast(noConnectionMessage);

                  sendDownloadAborted(location);
               }
            }
         };
         t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, p_data);
      }
      else
      {
         t.listener = new ContextCallback(BaseApplication.getAppContext()) {
            @Override
            public final void onText(String b) {
            }

            @Override
            public final void onBytes(byte[] b) {
               String location = url;
               if (b != null && !new String(b).equals("cancel")) {

                  String outcome = new String(b);
                  Object message = JsonUtils.getValue("message", JsonUtils.parseObject(outcome));
                  // The logic is inverted here compared with the ui branches, but has the same
                  // effect: a "message" key aborts and its absence finishes.
                  if (message != null) {
                     sendDownloadAborted(location);
                  } else {
                     sendDownloadFinished(location);
                     // Keep a local copy of the downloaded file
                     File file = new File(location);
                     // File.getName keeps the last path segment, so ".../files/doc.pdf" is stored
                     // as "doc.pdf" wherever storage.resolvePath places it.
                     String fileName = file.getName();
                     String filePath = RaldaLiaApp.storage.resolvePath(fileName, null);
                     StorageHelper.writeBytes(filePath , b);
                  }

               } else {
                  if (b == null)
                     BaseApplication.showLongToast(noConnectionMessage);

                  sendDownloadAborted(location);
               }
            }
         };
         t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
      }
   }

   public final String getClassName()
   {
      return this.getClass().getName();
   }
   /* ================= BASICS ================= */

   public static RequestTask currentDownload;

   @Override
   public final String getUserAgent()
   {
      // Appends a fixed agent token to the device's user agent, so the server can tell native-app
      // requests from browser ones.
      return DeviceUtils.getUserAgent() + " RaldaLiaNativeAgent/v3";
   }

   /**
    * Used by startDownload when no task is passed; it has no listener until startDownload sets
    * one.
    */
   public static RequestTask newDownloadTask()
   {
      RequestTask task = new RequestTask();
      task.httpHelper = RaldaLiaApp.defaultModel;
      task.mode = 3;

      return task;
   }

   /**
    * Builds a mode-1 task on the shared helper, with the given callback already attached; the
    * caller must execute it.
    */
   public static RequestTask createTaskWithCallback(ContextCallback api)
   {
      RequestTask t = new RequestTask();
      t.httpHelper = RaldaLiaApp.defaultModel;
      t.mode = 1;
      t.listener = api;
      return t;
   }

   /**
    * Same as createTaskWithCallback except that the task mode is 2.
    */
   public static RequestTask createTaskWithCallbackMode2(ContextCallback api)
   {
      RequestTask t = new RequestTask();
      t.httpHelper = RaldaLiaApp.defaultModel;
      t.mode = 2;
      t.listener = api;
      return t;
   }

   /**
    * Relative paths are prefixed with serverBaseUrl, so "img/a.png" becomes serverBaseUrl +
    * "/img/a.png", while anything containing "://" is returned unchanged. p_url must be non-null.
    */
   public static String toFullUrl(String p_url)
   {
      String str = p_url;
      if (!p_url.toLowerCase().contains("://"))
         str = RaldaLiaApp.serverBaseUrl + "/" + p_url;

      return str;
   }

   @Override
   public final void prepareConnection()
   {
      // A null or empty cookie falls back to what storage.readPointFile returns; a null from
      // storage leaves the field as it was.
      String string = this.cookie;
      if (string == null)
         string = "";

      if (string.equals(""))
         string = RaldaLiaApp.storage.readPointFile();

      if (string != null)
         this.cookie = string;

   }

   @Override
   public final void handleResponse(String p_response)
   {
      String url = this.url;
      // Cookies are only recorded for URLs that match the server filter, when one is set.
      if (RaldaLiaApp.serverFilter != null && url.indexOf(RaldaLiaApp.serverFilter) == -1)
         return;

      String previousCookie = this.cookie;
      if (previousCookie == null)
         previousCookie = "";
      // A non-null response string replaces the cookie; the old value is kept for comparison so
      // storage is written only when the value actually changes.
      if (p_response != null)
         this.cookie = p_response;

      String currentCookie = this.cookie;
      if (currentCookie == null)
         currentCookie = "";

      if (!currentCookie.equals(previousCookie))
      {
         AppStorage storage = RaldaLiaApp.storage;
         StringBuilder builder = new StringBuilder()
         .append(storage.usersDir).append("/").append(storage.pointFileName);
         // Persisted encrypted under usersDir/pointFileName.
         storage.writeEncrypted(this.cookie, builder.toString());
      }
   }

   /**
    * Applies exactly the same transform as toFullUrl.
    */
   public static String toAbsoluteUrl(String p_url)
   {
      String str = p_url;
      if (!p_url.toLowerCase().contains("://"))
         str = RaldaLiaApp.serverBaseUrl + "/" + p_url;

      return str;
   }

   /* ================= DOWNLOAD ================= */

   public static void cancelDownload(final String url)
   {
      // Cancels only when the current task's key equals url; a null url, no current task, a null
      // key or a different key all leave the download running.
      RequestTask task;
      if (url == null)
         return;
      else
         task = currentDownload;
      if (task != null)
      {
         String taskKey = task.getTaskKey();
         if (taskKey == null)
            return;

         if (taskKey.equals(url) == false)
            return;

         // cancel(true) may interrupt the worker thread. The field is cleared so isDownloading
         // reports false immediately.
         currentDownload.cancel(true);
         currentDownload = null;
      }
   }

   public static boolean isDownloading()
   {
      return currentDownload != null;
   }

   /**
    * Takes the text from the first "{" to the last "}", so "xx{\"a\":1}yy" parses as {"a":1}. The
    * object is returned if it has no "exec" key, or if "exec" is the Boolean true. A string
    * "true", a false value, a parse failure or empty input all give null.
    */
   public static JSONObject parseJsonObject(String body)
   {
      if (body == null)
         return null;

      if (body.length() == 0)
         return null;

      JSONObject json;
      int start = body.indexOf("{");
      int end = body.lastIndexOf("}");

      if (start >= 0 && end > start)
      {
         String jsonStr = body.substring(start, end + 1);
         try
         {
            json = new JSONObject(jsonStr);
            if (!json.has("exec"))
               return json;

            if (json.has("exec") && json.get("exec") instanceof Boolean && json.getBoolean("exec"))
               return json;
         }
            catch (Exception e)
            {
            }
      }
         return null;
   }

   /**
    * Sends the progress action carrying the link and two abort flags, only to this app's own
    * package.
    */
   public static void sendDownloadAborted(String location)
   {
      Intent abort = new Intent("ir.fallon.download_progress");
      abort.putExtra("link", location);
      abort.putExtra("download_abort", true);
      abort.putExtra("abort", true);
      BaseApplication.sendToOwnPackage(null , abort);
   }

   /**
    * Counterpart of sendDownloadAborted that sets the two finish flags instead.
    */
   public static void sendDownloadFinished(String location)
   {
      Intent finish = new Intent("ir.fallon.download_progress");
      finish.putExtra("link", location);
      finish.putExtra("download_finish", true);
      finish.putExtra("finish", true);
      BaseApplication.sendToOwnPackage(null , finish);

   }
}
