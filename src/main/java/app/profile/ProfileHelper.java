/*
 * Builds the user API URLs and runs the profile, account and picture requests, caching their JSON
 * through RaldaLiaApp.storage and announcing results with broadcasts inside the app package.
 * Profile fetches stamp "lastpull", write the profile under its code and send a general and a
 * per-user update action. Picture downloads hand off to PictureSaver, which sends the image sync
 * action. SyncReceiver walks a set of user codes, fetches one uncached profile at a time and
 * resumes from PictureLoadCallback, then runs its callback once none remain.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import app.sida.ui.RequestTask;
import app.sida.ui.ViewUtils;
import app.sida.ui.UiHelper;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.config.ExamApiBase;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class ProfileHelper extends ExamApiBase {
    public static final int ZERO = 0;

    /**
     * Fetches a user's profile, stamps it with the pull time, caches it and broadcasts an update.
     */
    public static void refreshProfile(String userCode, ContextCallback onComplete) {
        // The callback reports back through onComplete: bytes "false" when the reply doesn't
        // parse, "null" when it has no "Profile" object, and the raw reply through onText after
        // storing. PictureLoadCallback depends on these two byte strings.
        ApiClientBase.createTaskWithCallback(new ContextCallback(BaseApplication.getAppContext()) {
            @Override
            public final void onText(String json) {
                JSONObject root = ApiClientBase.parseJsonObject(json);
                String code = userCode;
                ContextCallback callback = onComplete;

                if (root == null) {
                    profileUrlFor(code);
                    if (callback != null) {
                        callback.onBytes("false".getBytes());
                    }
                    return;
                }

                JSONObject profile = JsonUtils.getObject("Profile", root);
                if (profile == null) {
                    profileUrlFor(code);
                    if (callback != null) {
                        callback.onBytes("null".getBytes());
                    }
                    return;
                }

                // UserSession.getProfileOf and SyncReceiver compare "lastpull" with the current
                // time to decide when a cached profile is stale.
                JsonUtils.put(profile, "lastpull",
                        StringUtils.currentTime());
                String profileJson = profile.toString();
                // Only the stored JSON changes; the in-memory UserSession profile isn't reloaded
                // here, even for the current user's code.
                RaldaLiaApp.storage.writeUserJson(code, profileJson);
                ProfileHelper.broadcastProfileUpdate(code);

                if (callback != null) {
                    callback.onText(json);
                }
            }

            @Override
            public final void onBytes(byte[] respBytes) {
            }
        }).execute(new String[]{profileUrlFor(userCode)});
    }

    /**
     * Fetches the first picture listed under "pictures" as Base64 at a fixed image size, and does
     * nothing without a writer or a pictures object. A given progress bar is attached to a
     * dedicated download task; with none, the task passed is null.
     */
    public static void downloadPicture(JSONObject profile, ProgressBar progressBar) {
        String writer = JsonUtils.getString("writer", profile);
        if (profile == null || writer == null) {
            return;
        }
        String[] pictureNames = JsonUtils.getKeys(JsonUtils.getObject("pictures", profile));
        if (pictureNames == null) {
            return;
        }
        String pictureName = pictureNames[0];
        RequestTask task = null;
        if (progressBar != null) {
            task = ApiClientBase.newDownloadTask();
            task.setProgressBar(progressBar);
        }
        String url = ViewUtils.appendTwo(new StringBuilder(),
                ViewUtils.appendFour(new StringBuilder(), RaldaLiaApp.jsonServerUrl, "/user/profile/picture/", pictureName,
                        "/ToBase64/iwidth:250/iheight:250/ui:file"), "/original_size:1");
        Context context = BaseApplication.getAppContext();
        // PictureSaver decodes the Base64 body, saves it under pictureName and broadcasts the
        // image sync for writer.
        ContextCallback callback = new PictureSaver(context, pictureName, writer);
        ApiClientBase.startDownload(url, null, task, callback);
    }

    /**
     * onResult gets the raw response once the account is stored (its callers show the stored
     * account), and is called on failure too.
     * "ir.fallon.accountupdate" is always sent, with "failed"=true when the body did not parse. On
     * success the account JSON is written to the xmu file and reloaded.
     */
    public static void refreshAccount(ContextCallback onResult) {
        ApiClientBase.createTaskWithCallback(new ContextCallback(BaseApplication.getAppContext()) {
            @Override
            public final void onText(String json) {
                Intent intent = new Intent("ir.fallon.accountupdate");
                ContextCallback callback = onResult;

                JSONObject accountIntel = ApiClientBase.parseJsonObject(json);
                if (accountIntel == null) {
                    intent.putExtra("failed", true);
                    ProfileHelper.buildJsonUrl("account");
                } else {
                    RaldaLiaApp.storage.writeXmuFile(accountIntel.toString());
                    // loadIntel reads back the file just written, so intel and userCode come from
                    // this reply.
                    RaldaLiaApp.profileModel.loadIntel();
                }
                if (callback != null) {
                    callback.onText(json);
                }

                BaseApplication.sendToOwnPackage(null, intent);
            }

            @Override
            public final void onBytes(byte[] respBytes) {
            }
        }).execute(new String[]{buildJsonUrl("account")});
    }

    /**
     * Posts profile as form data to the profile URL. The reply goes to CallbackProfileRefresher,
     * which caches it as the current user's profile, broadcasts the update and passes the raw
     * reply on to onResult.
     */
    @SuppressLint("SuspiciousIndentation")
    public static void createProfile(JSONObject profile, ProgressBar progressBar, ContextCallback onResult) {
        RequestTask task = ApiClientBase.createTaskWithCallback(new CallbackProfileRefresher(BaseApplication.getAppContext(), onResult));
        task.setFormData(profile);
        task.setProgressBar(progressBar);
        task.execute(new String[]{profileUrl()});
    }

    public static String profileUrl() {
        return buildJsonUrl("profile");
    }

    public static String profileUrlFor(String userCode) {
        // For example, "u42" gives buildJsonUrl("user/profile/@/u42").
        return buildJsonUrl("profile/@/" + userCode);
    }

    public static String loginUrl(String mobile) {
        return buildJsonUrl("login/" + mobile);
    }

    public static String sessionUrl(String aid) {
        return buildJsonUrl("session/" + aid);
    }

    /**
     * The same code goes under five key spellings, so a receiver reading any of them finds it.
     */
    public static void putProfileExtras(Intent intent, String userCode) {
        intent.putExtra("PID", userCode);
        intent.putExtra("pid", userCode);
        intent.putExtra("CODE", userCode);
        intent.putExtra("Code", userCode);
        intent.putExtra("code", userCode);
    }

    /**
     * The charge path carries the amount, this app's package name and the current user code, each
     * after its own label, and is passed to ApiClientBase.buildMinimalHtmlUrl.
     */
    public static String buildChargeUrl(String amount) {
        return ApiClientBase
                .buildMinimalHtmlUrl(ViewUtils.newBuilderWith(ViewUtils.newBuilderWith(
                        ViewUtils.concatTwo("user/credit/charge/remote/amount:", amount), "/app_package:")
                        .append(BaseApplication.getAppContext().getPackageName()).toString(), "/auc:")
                        .append(RaldaLiaApp.profileModel.getUserCode()).toString());
    }

    /**
     * Sends two broadcasts: the general profile update action, and a per-user action made by
     * appending "_" and the code, so a receiver can follow one user; for "u42" the second action
     * ends in "_u42". A null code sends nothing.
     */
    public static void broadcastProfileUpdate(String userCode) {
        if (userCode == null) {
            return;
        }
        Intent broadcast = new Intent("ir.fallon.profileupdate");
        putProfileExtras(broadcast, userCode);
        Intent specificBroadcast = new Intent("ir.fallon.profileupdate_".concat(userCode));
        putProfileExtras(specificBroadcast, userCode);
        BaseApplication.sendToOwnPackage(null, broadcast);
        BaseApplication.sendToOwnPackage(null, specificBroadcast);
    }

    /**
     * Follows the same two-broadcast pattern for the image sync action; UserSession.loadPicture
     * listens on the per-user form.
     */
    public static void broadcastImageSync(String userCode) {
        if (userCode == null) {
            return;
        }
        Intent broadcast = new Intent("ir.fallon.profileupdate.image.sync");
        putProfileExtras(broadcast, userCode);
        Intent specificBroadcast = new Intent("ir.fallon.profileupdate.image.sync_".concat(userCode));
        putProfileExtras(specificBroadcast, userCode);
        BaseApplication.sendToOwnPackage(null, broadcast);
        BaseApplication.sendToOwnPackage(null, specificBroadcast);
    }

    /** Builds a user API URL, dropping a leading slash from the path. */
    public static String buildJsonUrl(String path) {
        // "/account" and "account" both give buildJsonUrl("user/account").
        return ApiClientBase.buildJsonUrl("user/" + (path.startsWith("/") ? path.substring(1) : path));
    }

    @Override
    public final String buildUrl(String path) {
        return null;
    }

    @Override
    public final String buildTokenUrl(String path) {
        return null;
    }

    @Override
    public final String getTarget() {
        String key = RaldaLiaApp.appKey;
        return "users";
    }

    @Override
    public final String buildAnswerUrl(String path) {
        return null;
    }

    /**
     * Runs a batch profile sync over the keys of pending, which are user codes. callback must be
     * set before syncPending runs, because it is invoked unguarded when the batch ends. onReceive
     * does nothing, so progress comes only from syncPending and PictureLoadCallback.
     */
    public static final class SyncReceiver extends BroadcastReceiver {
        /**
         * Only the keys are used; entries are removed as each profile is found cached or fetched.
         */
        public JSONObject pending;
        public LoadingDialog loadingDialog;
        public Runnable callback;

        @Override
        public final void onReceive(Context context, Intent intent) {
        }

        /**
         * Without a network connection the dialog closes and a toast asks for internet, while the
         * receiver stays registered and callback doesn't run.
         */
        public final void syncPending(Activity activity) {
            Context context = BaseApplication.appContext;
            boolean connected = DeviceUtils.isNetworkConnected();

            if (!connected) {
                LoadingDialog dialog = loadingDialog;
                if (dialog != null) {
                    dialog.close();
                }
                int msgResId = R.string.str_please_turn_on_internet;
                BaseApplication.showResourceToast(msgResId);
                return;
            }

            if (pending == null) {
                LoadingDialog dialog = loadingDialog;
                if (dialog != null) {
                    Dialog dialog1 = dialog.primaryDialog;
                    if (dialog1 != null) {
                        dialog1.cancel();
                    }
                    Dialog dialog2 = dialog.secondaryDialog;
                    if (dialog2 != null) {
                        dialog2.cancel();
                    }
                }
                activity.unregisterReceiver(this);
                callback.run();
                return;
            }

            // The keys are copied into an array first, so removing entries from pending inside the
            // loop doesn't disturb the iteration.
            String[] pictures = JsonUtils.getKeys(pending);

            // The dialog is created once and kept across re-entries from PictureLoadCallback.
            if (loadingDialog == null) {
                loadingDialog = UiHelper.createLoadingDialog(activity);
                String msg = BaseApplication.getStringOrEmpty(R.string.str_loading_intel);
                loadingDialog.setMessage(msg);
                loadingDialog.show();
            }

            if (pictures != null) {
                for (String pictureName : pictures) {
                    boolean cached;
                    String profile;
                    JSONObject profileObj;
                    if (pictureName != null && (profile = RaldaLiaApp.storage.readUserJson(pictureName)) != null
                            && (profileObj = JsonUtils.parse(profile)) != null) {
                        long lastPull = JsonUtils.getLong("lastpull", profileObj);
                        // A cached profile is refreshed in the background, without waiting, once
                        // 18000 or more currentTime units have passed. For example, lastpull 1000
                        // and now 19000 gives 18000, so it refreshes; a missing lastpull (-1)
                        // never does.
                        if (lastPull != -1L && StringUtils.currentTime() - lastPull >= 18000L) {
                            refreshProfile(pictureName, null);
                        }
                        cached = true;
                    } else {
                        cached = false;
                    }

                    // The first uncached code starts a fetch and returns, and PictureLoadCallback
                    // calls back in, so fetches run one at a time. Example: with pending {a, b}
                    // and only a cached, a is removed and b is fetched; the next call finishes.
                    if (!cached) {
                        refreshProfile(pictureName, new PictureLoadCallback(this, activity, pictureName, activity));
                        return;
                    }
                    this.pending.remove(pictureName);
                }
            }

            // The batch finishes only when pending is empty; when getKeys gave null, this check is
            // skipped.
            if (pictures != null && this.pending.length() != 0) {
                return;
            }

            LoadingDialog dialog = loadingDialog;
            if (dialog != null) {
                Dialog dialog1 = dialog.primaryDialog;
                if (dialog1 != null) {
                    dialog1.cancel();
                }
                Dialog dialog2 = dialog.secondaryDialog;
                if (dialog2 != null) {
                    dialog2.cancel();
                }
            }
            // unregisterReceiver throws if the receiver isn't registered with this activity, so
            // the exception is ignored and callback still runs.
            try {
                activity.unregisterReceiver(this);
            } catch (Exception exception) {
            }
            callback.run();
        }
    }

}
