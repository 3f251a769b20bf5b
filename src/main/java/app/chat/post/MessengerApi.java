/*
 * Builds messenger request URLs and starts the requests that change a chat setting, leave a chat
 * or send a message. updateSetting and leaveChat show a non-cancelable loading dialog on the
 * caller's context and store the reply in the shared chat store. They call the caller's onText
 * only when the reply holds the expected object; otherwise they show a toast and the callback is
 * not called. sendNewMessage posts form data and leaves the reply to SendMessageCallback. The
 * inherited URL builders return null here.
 */
package app.chat.post;

import androidx.fragment.app.FragmentActivity;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.ExamApiBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class MessengerApi extends ExamApiBase {
    public static final int defaultValue = 0;

    public static void updateSetting(final String discussion, String modify, String val, final ContextCallback cb) {
        // Path segments carry target, setting name and value, e.g. discussion abc with history 123
        // gives chats/settings/target:abc/set:history/value:123 under messenger/.
        String url = buildJsonUrl("chats/settings/target:" + discussion + "/set:" + modify + "/value:" + val);
        LoadingDialog dialog = new LoadingDialog(cb.context);
        dialog.cancelable = false;
        dialog.setMessage(R.string.str_sending_request);
        ContextCallback contextCallback = new ContextCallback() {
            @Override
            public void onText(String response) {
                JSONObject res = ApiClientBase.parseJsonObject(response);
                JSONObject set = JsonUtils.getObject("settings", res);
                if (res == null || set == null) {
                    BaseApplication.showResourceToast(R.string.str_request_faild);
                    return;
                }
                // The returned settings record is saved to the base table before the caller's
                // onText, which receives it as JSON text.
                RaldaLiaApp.syncModel.saveObject(null, set);
                cb.onText(set.toString());
            }

            @Override
            public void onBytes(byte[] bArr) {
            }
        };
        RequestTask requestTask = ApiClientBase.createTaskWithCallback(contextCallback);
        requestTask.progressDialog = dialog;
        requestTask.execute(new String[]{url});
    }

    public static void leaveChat(final String discussion, final ContextCallback cb) {
        // buildJsonUrl strips this leading slash.
        String url = buildJsonUrl("/chats/leave/item:" + discussion);
        LoadingDialog dialog = new LoadingDialog(cb.context);
        dialog.cancelable = false;
        dialog.setMessage(R.string.str_sending_request);
        RequestTask requestTask = ApiClientBase.createTaskWithCallback(new ContextCallback() {
            @Override
            public void onText(String response) {
                JSONObject res = ApiClientBase.parseJsonObject(response);
                JSONObject discs = JsonUtils.getObject("discussions", res);
                if (discs == null) {
                    // Without a discussions object the raw response is shown as a long toast.
                    BaseApplication.showLongToast(response);
                    return;
                }
                ChatStore chatStore = RaldaLiaApp.syncModel;
                // The discussion list file is rewritten and the chat's local messages are cleared
                // before the caller hears "ok".
                chatStore.writeFile(discs.toString(), "me_discs.xml");
                chatStore.clearChat(discussion);
                cb.onText("ok");
            }

            @Override
            public void onBytes(byte[] bArr) {
            }
        });
        requestTask.progressDialog = dialog;
        requestTask.execute(new String[]{url});
    }

    public static void sendNewMessage(JSONObject msg, JSONObject ex, FragmentActivity baseActivity) {
        String url = buildJsonUrl("chat/send");
        // The designation is read from the renamed key so that a failed reply can still say which
        // pending message failed.
        String designation = JsonUtils.getString("new-msg[Designation]", msg);
        RequestTask requestTask = ApiClientBase.createTaskWithCallbackMode2(new SendMessageCallback(baseActivity, designation));
        requestTask.setFormData(msg);
        // Extra JSON params may be null, as buildMessageJson passes.
        requestTask.setJsonParams(ex);
        requestTask.execute(new String[]{url});
    }

    @Override
    public final String buildUrl(String finalWord) {
        return null;
    }

    @Override
    public final String buildAnswerUrl(String finalWord) {
        return null;
    }

    @Override
    public final String buildTokenUrl(String finalWord) {
        return null;
    }

    @Override
    public final String getTarget() {
        String appKey = RaldaLiaApp.appKey;
        return "messenger";
    }

    public static String buildJsonUrl(String target) {
        // Strips one leading slash and prefixes messenger/, so "/chats/leave/item:x" reaches the
        // base builder as messenger/chats/leave/item:x.
        if (target.startsWith("/")) {
            target = target.substring(1);
        }
        return ApiClientBase.buildJsonUrl("messenger/" + target);
    }
}
