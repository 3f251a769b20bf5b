package app.matches;

import android.content.Intent;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.ContextCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's game invites on the server (Matches/Invites), polled while the games screens run.
 * Each invite that is new or edited since the last poll is kept in syncModel's "_chats" table
 * under the category label, and the invites screen gets their codes as "synced_list".
 */
public final class GameAccount extends PushScheduler {
    public boolean running = false;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onSync();
        }
    };

    public GameAccount(String label) {
        super(label);
    }

    @Override
    public final void onStart() {
        running = true;
        onRefresh();
    }

    @Override
    public final void onStop() {
        running = false;
        onCancel();
    }

    // Polls now; the reply schedules the next poll while running.
    @Override
    public final void onRefresh() {
        onCancel();
        onSync();
    }

    @Override
    public final void onSync() {
        ApiClientBase.createTaskWithCallback(new ContextCallback(BaseApplication.getAppContext()) {
            @Override
            public void onText(String text) {
                applyInvites(JsonUtils.getObject("invites", ApiClientBase.parseJsonObject(text)));
                onFinish();
            }

            @Override
            public void onBytes(byte[] bytes) {
            }
        }).execute(ApiClientBase.buildJsonUrl("Matches/Invites"));
    }

    @Override
    public final void onFinish() {
        if (running) {
            DeviceUtils.mainHandler.postDelayed(tick, RaldaLiaApp.syncIntervalMs);
        }
    }

    @Override
    public final void onCancel() {
        DeviceUtils.mainHandler.removeCallbacks(tick);
    }

    public final void applyInvites(JSONObject invites) {
        String[] codes = JsonUtils.getKeys(invites);
        if (codes == null) {
            return;
        }
        JSONArray synced = new JSONArray();
        for (String code : codes) {
            JSONObject invite = JsonUtils.getObject(code, invites);
            JSONObject stored = RaldaLiaApp.syncModel.loadChatRecord(code);
            if (invite == null || (stored != null && JsonUtils.getLong("edit", stored) == JsonUtils.getLong("edit", invite))) {
                continue;
            }
            RaldaLiaApp.syncModel.saveChat(invite);
            synced.put(code);
        }
        if (synced.length() > 0) {
            Intent intent = new Intent(InviteApi.SYNC_ACTION);
            intent.putExtra("synced_list", synced.toString());
            BaseApplication.sendToOwnPackage(null, intent);
        }
    }
}
