package raldalia;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.DeviceUtils;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

/**
 * Asks the server for the user's sync data ({@code user/sync}) and hands it on: the settings to
 * RaldaLiaApp.dataModel, each module's items to the module whose storage prefix names them.
 * Started by initApp, it syncs again every RaldaLiaApp.syncIntervalMs while it runs.
 */
public class SyncService extends Service {

    public static boolean running = false;

    private final Runnable syncTick = new Runnable() {
        @Override
        public void run() {
            requestSync(null);
            DeviceUtils.mainHandler.postDelayed(this, RaldaLiaApp.syncIntervalMs);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            DeviceUtils.mainHandler.post(syncTick);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        DeviceUtils.mainHandler.removeCallbacks(syncTick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void requestSync(ContextCallback callback) {
        requestSync(null, callback);
    }

    /**
     * Without a callback the reply is applied here; a callback gets the reply's text instead.
     */
    public static void requestSync(Context context, final ContextCallback callback) {
        sync(callback == null ? new SyncReply(true, null) : new SyncReply(false, callback), null);
    }

    /**
     * Syncs with a loading dialog over the activity, applies the reply, then hands its text on.
     */
    public static void startSync(Activity activity, ContextCallback callback) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.create().show();
        sync(new SyncReply(true, callback), dialog);
    }

    private static void sync(ContextCallback reply, LoadingDialog dialog) {
        RequestTask task = ApiClientBase.createTaskWithCallback(reply);
        task.progressDialog = dialog;
        task.execute(ApiClientBase.buildJsonUrl("user/sync"));
    }

    /**
     * The user's own settings win over the app-wide ones; extra settings (keys the app doesn't
     * know by name) are kept apart, and an empty set is sent as "init" so that none is cleared.
     */
    public static void applySyncResult(JSONObject result) {
        if (result == null || ApiClientBase.parseJsonObject(result.toString()) == null)
            return;
        JSONObject settings = JsonUtils.getObject("settings", result);
        if (settings != null) {
            JSONObject own = JsonUtils.getObject("user_settings", result);
            for (String key : JsonUtils.keysList(own))
                JsonUtils.put(settings, key, JsonUtils.getValue(key, own));
            RaldaLiaApp.dataModel.syncSettings(settings);
        }
        JSONObject extra = JsonUtils.getObject("extra_settings", result);
        RaldaLiaApp.dataModel.saveExtraSettings(extra != null && extra.length() > 0 ? extra : JsonUtils.newJsonWith(1, "init"));
        JSONObject items = JsonUtils.getObject("items", result);
        DownloadItemBase[] modules = {RaldaLiaApp.profileModel, RaldaLiaApp.contentModel, RaldaLiaApp.syncModel,
                RaldaLiaApp.searchModel, RaldaLiaApp.notifyModel, RaldaLiaApp.socialModel};
        for (DownloadItemBase module : modules) {
            JSONObject item = JsonUtils.getObject(module.getStoragePrefix(), items);
            if (item != null)
                module.sendUpdateAsync(JsonUtils.copyOf(item));
        }
    }

    private static final class SyncReply extends ContextCallback {
        private final boolean apply;
        private final ContextCallback next;

        SyncReply(boolean apply, ContextCallback next) {
            this.apply = apply;
            this.next = next;
        }

        @Override
        public void onText(String text) {
            if (apply)
                applySyncResult(JsonUtils.parse(text));
            if (next != null)
                next.onText(text);
        }

        @Override
        public void onBytes(byte[] bytes) {
        }
    }
}
