package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings sync, GET {@code user/sync/ui:json}, made by raldalia.SyncService. Its URL and
 * reply are not in the app's code; they are defined here:
 * <pre>
 * {"exec": true,
 *  "settings": {...},       the app-wide settings (Store.global("settings")): period_stamp,
 *                           android_sync_interval, profile_picture, the android_*_ads keys
 *  "extra_settings": {...}, the other app-wide keys (Store.global("extra_settings")), such as
 *                           sida_assistant_settings_alarm_messages, android_file_save_enabled,
 *                           android_file_share_enabled,
 *                           gaps_settings_tournament_match_results_push_time
 *  "user_settings": {...},  the session user's own values of such keys
 *                           (Store.user(code, "user_settings")); {} without a session
 *  "items": {"PREFIX": {...}, ...}}
 *                           one payload per module, keyed by the module's getStoragePrefix()
 *                           ("users", "messenger", "lms", "commerce", "bravitra"), as its
 *                           applyItem reads it: "settings", "user_settings", "access" and its
 *                           item keys (e.g. lms: classes, courses, sets, lessons, channels ...).
 *                           It is Store.global("items") with the user's Store.user(code, "items")
 *                           merged over it; "users" also carries the user's account as
 *                           "user_intel" and profile as "user_profile". Of the user's messenger
 *                           "messages", a session's first sync gets all, each later one those
 *                           delivered to him (new or changed) since its last sync.
 * </pre>
 * SyncService hands {@code settings}, with {@code user_settings} put over it (the user's values
 * win, as in DownloadItemBase.applySettings), to dataModel.syncSettings, {@code extra_settings}
 * to dataModel.saveExtraSettings, and each {@code items} payload to the modules of that prefix
 * (sendUpdateAsync / applyItem).
 */
final class SyncRequest implements StandInServer.Handler {
    private final Store store;
    /** The time (System.nanoTime) of each session's last sync that carried messenger messages. */
    private final Map<String, Long> synced = new HashMap<>();

    SyncRequest(Store store) {
        this.store = store;
    }

    @Override
    public void handle(Request request) throws IOException {
        String user = request.user();
        Map<String, Object> own = new LinkedHashMap<>();
        Map<String, Object> userSettings = new LinkedHashMap<>();
        if (user != null) {
            Map<String, Object> users = Request.object("user_intel", store.user(user, "account"));
            Map<String, Object> profile = store.user(user, "profile");
            if (!profile.isEmpty()) {
                users.put("user_profile", profile);
            }
            own = merge(store.user(user, "items"), Request.object("users", users));
            if (own.get("messenger") instanceof Map) {
                own.put("messenger", unsent(user, request.session, own.get("messenger")));
            }
            userSettings = store.user(user, "user_settings");
        }
        request.json(Request.object("exec", true, "settings", store.global("settings"),
                "user_settings", userSettings, "extra_settings", store.global("extra_settings"), "items", merge(store.global("items"), own)));
    }

    /** A copy of the messenger payload with the messages this session has not had yet. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> unsent(String user, String session, Object messenger) {
        Long since = synced.put(session, System.nanoTime());
        Map<String, Object> result = new LinkedHashMap<>((Map<String, Object>) messenger);
        Map<String, Object> messages = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : Store.child(result, "messages").entrySet()) {
            Object delivered = store.user(user, "delivered").get(entry.getKey());
            if (since == null || delivered != null && (Long) delivered > since) {
                messages.put(entry.getKey(), entry.getValue());
            }
        }
        result.put("messages", messages);
        return result;
    }

    /** A new map: base with over's entries put over it, objects merged key by key; neither changes. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
        Map<String, Object> result = new LinkedHashMap<>(base);
        for (Map.Entry<String, Object> entry : over.entrySet()) {
            Object old = result.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                result.put(entry.getKey(), merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue()));
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
