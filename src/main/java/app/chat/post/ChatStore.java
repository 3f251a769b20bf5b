/*
 * Local store for chats and messages on top of DownloadItemBase. It keeps messages in its own
 * _chats table, turns a chat code into a display record, finds per-chat settings, pages messages,
 * and prepares outgoing ones. Synced server data arrives through applyItem, which saves messages
 * to _chats, other items to the base table and the discussion list to me_discs.xml, then
 * broadcasts what changed. onDataReady must run before any _chats query, since it opens the
 * database and sets up that table. Settings records live outside _chats and are found either by
 * chat code or by the pair of users in a private chat.
 */
package app.chat.post;

import android.content.ContentValues;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import http.ApiClient;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.profile.UserSession;
import app.sida.ui.ItemDatabase;
import app.sida.ui.ItemForwardingCallback;
import app.sida.ui.JsonForwardingCallback;
import app.sida.ui.ActionUrlBuilder;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.DatabaseHelper;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class ChatStore extends DownloadItemBase {

    @Override
    public final JSONObject getItem(String code) {
        // Falls back to the _chats table by code when the base lookup finds nothing. A null code
        // or an unopened database returns the base result as it is.
        JSONObject item = super.getItem(code);
        return (item != null || code == null || this.database == null) ? item
                : this.database.findByWhere("_chats", ItemDatabase.codeWhere(code));
    }

    @Override
    public final String getStoragePrefix() {
        String appKey = RaldaLiaApp.appKey;
        return "messenger";
    }

    @Override
    public final String getBroadcastAction() {
        return "com.example.app.Messenger.synced";
    }

    @Override
    public final void onDataReady() {
        openDatabase();
        ChatStore messengerStore = this;
        DatabaseHelper database = messengerStore.database;
        // Copies the shared item columns, drops _id and makes _code the primary key, so _chats
        // rows are keyed by their code.
        ContentValues columns = new ContentValues(ItemDatabase.columns);
        columns.remove("_id");
        columns.put("_code", "NCHAR PRIMARY KEY");
        database.ensureTable("_chats", columns);
    }

    @Override
    public final boolean isValid(JSONObject obj) {
        // Root users and the item's writer always pass. Anyone else passes when the item has no
        // positive price, or when its code or discussion is a key in jsonData. Otherwise the check
        // repeats on the discussion's item: with price 500 and discussion d1 not in jsonData, the
        // result is isValid(getItem("d1")), which is true if d1 is unpriced and false if d1 is not
        // found.
        boolean result = false;
        if (!(obj == null || jsonData == null)) {
            UserSession session = RaldaLiaApp.profileModel;
            if (session.isRoot() || isWriter(null, obj)) {
                result = true;
            } else {
                String price = getString2("price", obj);
                long priceVal = price == null ? -1 : StringUtils.toLong(price);
                // A missing price becomes -1, so missing, zero and negative prices all count as
                // free.
                if (price == null || priceVal <= 0) {
                    result = true;
                } else {
                    String code = getCode(obj);
                    String discussion = getDiscussion(obj);
                    for (String cur : JsonUtils.getKeys(jsonData)) {
                        if (cur.equals(code)) {
                            return true;
                        }
                        if (cur.equals(discussion)) {
                            return true;
                        }
                    }
                    if (discussion != null) {
                        result = isValid(getItem(discussion));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final boolean applyItem(JSONObject obj) {
        // Each section that applies adds an extra. The broadcast is sent, and true returned, only
        // when at least one extra was added.
        Intent intent = new Intent("com.example.app.Messenger.synced");
        if (applySettings(obj)) {
            intent.putExtra("basics", 1);
        }
        // The messages object is read before saving so its keys can be broadcast as
        // updated_messages.
        JSONObject mObj = JsonUtils.getObject("messages", obj);
        if (saveItemsFromKeys(obj, new String[]{"messages"}, "_chats")) {
            intent.putExtra("messages", 1);
            String[] strArr = JsonUtils.getKeys(mObj);
            if (strArr != null) {
                intent.putExtra("updated_messages", strArr);
            }
        }
        if (saveItemsFromKeys(obj, new String[]{"items"}, null)) {
            intent.putExtra("items", 1);
        }
        // The discs text is written to the file only when it parses as JSON.
        if (JsonUtils.parse(JsonUtils.getString("discs", obj)) != null) {
            writeFile(JsonUtils.getString("discs", obj), "me_discs.xml");
            intent.putExtra("discs", 1);
        }
        boolean result = false;
        if (!(intent.getExtras() == null || intent.getExtras().size() < 1)) {
            result = true;
            BaseApplication.sendToOwnPackage(null, intent);
        }
        return result;
    }

    public final JSONObject resolveChatInfo(String chatId) {
        // Lookup order: the fixed System and Admins channels, the app key channel, the cached
        // discussions, then a stored item. Only when none of these matches does it fall back to
        // the user's profile, then to the contacts table. Those fallbacks get isUser set to 1,
        // which ChatMenuListener and resolveSettings treat as a private chat. An unknown code
        // gives null.
        if (chatId == null) {
            return null;
        }
        UserSession profile = RaldaLiaApp.profileModel;
        JSONObject boxObj = new JSONObject();
        JSONObject chatObj;
        if (chatId.equals("System")) {
            chatObj = JsonUtils.put(JsonUtils.put(JsonUtils.put(boxObj, "code", chatId), "title", "System"),
                    "category", "Channels");
        } else if (chatId.equals("Admins")) {
            chatObj = JsonUtils.put(JsonUtils.put(JsonUtils.put(boxObj, "code", chatId), "title", "Admins"),
                    "category", "Channels");
        } else if (RaldaLiaApp.appKey != null && chatId.equals(RaldaLiaApp.appKey)) {
            chatObj = JsonUtils.put(JsonUtils.put(JsonUtils.put(boxObj, "code", chatId), "title",
                    BaseApplication.getStringOrEmpty(R.string.app_title)), "category", "Channels");
        } else if (ChatFragment.discussionsCache != null
                && ChatFragment.discussionsCache.has(chatId)) {
            chatObj = JsonUtils.getObject(chatId, ChatFragment.discussionsCache);
        } else {
            chatObj = getItem(chatId);
        }
        if (chatObj != null) {
            return chatObj;
        }
        // A known profile is reused with its extracted name as title.
        JSONObject profileObj = profile.getProfileOf(chatId);
        if (profileObj != null) {
            boxObj = JsonUtils.put(profileObj, "title", UserSession.extractName(profileObj));
        } else {
            ApiClient contacts = RaldaLiaApp.contentModel;
            // quotes are doubled so the id stays inside the SQL string literal
            String where = ViewUtils.concatStrings("`code`='" + chatId.replace("'", "''") + "'",
                    " AND ( `code` != '' AND `code` IS NOT NULL )");
            // cursorToJson gives null when no contact row matches, which ends the lookup with
            // null.
            boxObj = DatabaseHelper.cursorToJson(contacts.database.query("contacts", "*", where, null));
            if (boxObj == null) {
                return null;
            }
            // A contact's user code is the chat's writer, as a profile's is.
            boxObj = JsonUtils.put(JsonUtils.put(boxObj, "title", JsonUtils.getString("name", boxObj)),
                    "writer", JsonUtils.getString("code", boxObj));
        }
        return JsonUtils.put(boxObj, "isUser", 1);
    }

    /**
     * Private chats, marked isUser, look settings up by the pair of users through the chat's
     * writer. Other chats use an embedded settings object, then the stored settings record under
     * the chat's code. The object must not be null.
     */
    public final JSONObject resolveSettings(JSONObject object) {
        JSONObject set;
        if (object.has("isUser")) {
            set = querySettings(getWriter(object));
            return set;
        }
        JSONObject set2 = JsonUtils.getObject("settings", object);
        if (set2 == null) {
            String code = getCode(object);
            set2 = queryRecord(code, "settings", null);
        }
        return set2;
    }

    public final void removeChat(String chatId) {
        // Removes the chat's own row from _chats.
        deleteItem(chatId, "_chats");
    }

    public final void clearChat(String chatId) {
        // Deletes every _chats row whose discussion is this chat, that is, its messages.
        DatabaseHelper database = this.database;
        database.deleteRows("_chats", ItemDatabase.discussionWhere(chatId));
    }

    public final void saveChat(JSONObject chat) {
        saveObject("_chats", chat);
    }

    public final JSONObject loadChatRecord(String code) {
        if (code == null) {
            return null;
        }
        ItemDatabase database = this.database;
        return database.findFirst("_chats", ItemDatabase.codeWhere(code), null);
    }

    public final JSONObject[] queryChats(String code, String whereClause) {
        if (code == null) {
            return null;
        }
        return database.queryItems("_chats", code, whereClause);
    }

    /**
     * Matches settings records written by either side of a private chat. With self u1 and target
     * u2 the clause is (discussion u1 AND writer u2) OR (discussion u2 AND writer u1), AND
     * category Settings, searched in the base table. A null target gives null.
     */
    public final JSONObject querySettings(String targetWriter) {
        if (targetWriter == null) {
            return null;
        }
        UserSession session = RaldaLiaApp.profileModel;
        String selfCode = session.getUserCode();
        ItemDatabase database = this.database;
        String clause = ItemDatabase.discussionWhere(selfCode);
        clause = "( " + clause + " AND " + ItemDatabase.writerWhere(targetWriter) + " )";
        String clause2 = ItemDatabase.discussionWhere(targetWriter);
        clause2 = "( " + (clause2 + " AND " + ItemDatabase.writerWhere(selfCode)) + " )";
        return database.findByWhere(null, "( " + (clause + " OR " + clause2) + " ) AND " + ItemDatabase.categoryWhere("Settings"));
    }

    public final JSONObject[] queryChatPage(String targetWriter, int offset, String whereClause) {
        if (targetWriter == null) {
            return null;
        }
        ItemDatabase database = this.database;
        // By default only messages whose discussion is the target. When the target is the current
        // user or has a known profile, messages written by the target are included too.
        String clause = ItemDatabase.discussionWhere(targetWriter);
        UserSession session = RaldaLiaApp.profileModel;
        String selfCode = session.getUserCode();
        if (targetWriter.equals(selfCode)) {
            clause = ItemDatabase.writerWhere(targetWriter) + " OR " + ItemDatabase.discussionWhere(targetWriter);
        }
        session = RaldaLiaApp.profileModel;
        if (session.getProfileOf(targetWriter) != null) {
            clause = ItemDatabase.writerWhere(targetWriter) + " OR " + ItemDatabase.discussionWhere(targetWriter);
        }

        // ------------- ایجاد کوئری نهایی --------------------------
        targetWriter = ViewUtils.concatStrings(
                (whereClause != null ? ViewUtils.concatThree(
                        "( " + clause + " ) AND " + ItemDatabase.categoryWhere("Message"), " AND ",
                        whereClause) :
                        "( " + clause + " ) AND " + ItemDatabase.categoryWhere("Message")),
                " ORDER BY `_create` DESC"); // قرار گیری بر اساس جدیدترین پوست ها
        // Ten rows per page. The offset counts rows to skip, so offset 20 gives the third page.
        clause = ViewUtils.concatInt("LIMIT 10 OFFSET ", offset);
        return database.queryItems("_chats", targetWriter, clause);
    }

    public static JSONObject buildMessageJson(FragmentActivity activity, String chatId, String clientId,
                                              JSONObject optionalFiles) {
        // Returns null when there is no message. Otherwise it returns a local copy marked
        // is_sending, with create and edit times for immediate display. The same fields, with keys
        // renamed to new-msg[key], go to the server as form data. Designation carries the client
        // id so the send reply can be matched back to this copy.
        if (optionalFiles == null)
            return null; // ..............................رد در صورت اشتباه بودن
        if (optionalFiles.has("text"))    // ......................فقط اگر متن داشته باشد
            optionalFiles = JsonUtils.put(optionalFiles, "text",
                    JsonUtils.getString("text", optionalFiles).replace(System.lineSeparator(), "\n"));

        JSONObject msgCopy = JsonUtils.put(optionalFiles, "writer", RaldaLiaApp.profileModel.getUserCode());
        // ............................افزودن چت به آن
        msgCopy = JsonUtils.put(msgCopy, "discussion", chatId);
        // ................................افزودن دسته به آن
        msgCopy = JsonUtils.put(msgCopy, "category", "Message");
        // ................................افزودن کلید دیزاینشن
        msgCopy = JsonUtils.put(msgCopy, "Designation", clientId);
        // Keys are renamed on cloneJson. The loop walks a key array taken before it starts, so
        // renamed keys are not visited again.
        JSONObject cloneJson = JsonUtils.copy(msgCopy);
        // ..........................تغییر تمام کلید های تغییر کرده
        JSONObject sendJson = cloneJson;
        for (String key : JsonUtils.getKeys(cloneJson)) {
            Object newMsg = JsonUtils.opt(key, sendJson);
            // Keys whose value is null are skipped and keep their original name.
            if (newMsg == null)
                continue;
            sendJson.remove(key);
            String newKey = newMsgKey(key);
            sendJson = JsonUtils.put(sendJson, newKey, newMsg);
        }

        // ....................افزودن به ارسالی
        MessengerApi.sendNewMessage(sendJson, null, activity);
        // ................................افزودن حالت ارسالی
        if (msgCopy != null) {
            msgCopy = JsonUtils.put(msgCopy, "writer", RaldaLiaApp.profileModel.getUserCode());
            // Marks the returned copy as pending until SendMessageCallback broadcasts the reply.
            msgCopy = JsonUtils.put(msgCopy, "is_sending", 1);
            msgCopy = JsonUtils.put(msgCopy, "create", Long.valueOf(DeviceUtils.currentTimeSeconds()));
            msgCopy = JsonUtils.put(msgCopy, "edit", Long.valueOf(DeviceUtils.currentTimeSeconds()));
        }
        return msgCopy;
    }

    public static String newMsgKey(String key) {
        // For example, "text" becomes "new-msg[text]".
        return ViewUtils.concatThreeBuilder("new-msg[", key, "]");
    }

    /**
     * Counts entries in the block object whose time is above -1. It returns -1 for none or for no
     * block object, 1 when the only one is the current user's, 0 when the only one is another
     * user's, and 2 when there are two or more. For example, {self:100, u2:200} goes self to 1,
     * then u2 to 2.
     */
    public static int blockState(JSONObject object) {
        final UserSession session = RaldaLiaApp.profileModel;
        String writer = session.getUserCode();
        JSONObject blocksJs = JsonUtils.getObject("block", object);
        String[] keyJson = JsonUtils.getKeys(blocksJs);
        if (keyJson == null) {
            return -1;
        }
        int ct = -1;
        for (String key : keyJson) {
            if (JsonUtils.getLong(key, blocksJs) > -1) {
                if (key.equals(writer)) {
                    if (ct > -1) {
                        ct = 2;
                    } else {
                        ct = 1;
                    }
                } else if (ct > -1) {
                    ct = 2;
                } else {
                    ct = 0;
                }
            }
        }
        return ct;
    }

    /**
     * History is either an object keyed by user code, read for the current user with -1 if absent,
     * or a single number for everyone. A missing history or a null object gives -1.
     */
    public static long historyTime(JSONObject jsonObject) {
        final UserSession session = RaldaLiaApp.profileModel;
        long res = -1;
        if (jsonObject != null) {
            String writer = session.getUserCode();
            if (jsonObject.has("history")) {
                if (JsonUtils.getObject("history", jsonObject) != null) {
                    JSONObject historyTimes = JsonUtils.getObject("history", jsonObject);
                    if (historyTimes.has(writer)) {
                        res = JsonUtils.getLong(writer, historyTimes);
                    } else {
                        res = -1;
                    }
                } else {
                    res = JsonUtils.getLong("history", jsonObject);
                }
            } else {
                return -1;
            }
        }
        return res;
    }

    /**
     * Exact match on category Channels; a missing category is false.
     */
    public static boolean isChannel(JSONObject jsonObject) {
        String key = JsonUtils.getString("category", jsonObject);
        if (key == null) {
            return false;
        }
        boolean channel = key.equals("Channels");
        return channel;
    }

    /**
     * Exact match on category Groups; a missing category is false.
     */
    public static boolean isGroup(JSONObject jsonObject) {
        String key = JsonUtils.getString("category", jsonObject);
        if (key == null) {
            return false;
        }
        boolean group = key.equals("Groups");
        return group;
    }

    public final void markSeen(String chatId, final String lastId) {
        // Without a network nothing is sent.
        if (!DeviceUtils.isNetworkConnected()) {
            return;
        }
        JSONObject discussion = resolveChatInfo(chatId);
        if (isChannel(discussion)) {
            // ................کانال
            if (DeviceUtils.isNetworkConnected()) {
                // Channels report lastId as seen, and the reply is only forwarded.
                String url = ActionUrlBuilder.buildActionUrl("messenger", lastId, "Basics/seen", null);
                ApiClientBase.createTaskWithCallback(new JsonForwardingCallback(url))
                        .execute(new String[]{url});
            }
        } else if (isGroup(discussion)) {
            // .....................گروه چت
        } else {
            // ....چت خصوصی
            final ContextCallback callback = new ContextCallback() {
                @Override
                public void onText(String str) {
                }

                @Override
                public void onJson(JSONObject jsonObject) {
                    // The returned private message is saved to _chats and announced as edited so
                    // views reload it.
                    saveChat(jsonObject);
                    Intent intent = new Intent("com.example.app.messenger.chat.message.synced");
                    intent.putExtra("edit_message",
                            getCode(jsonObject));
                    BaseApplication.sendToOwnPackage(null, intent);
                }

                @Override
                public void onBytes(byte[] bArr) {
                }
            };
            if (DeviceUtils.isNetworkConnected()) {
                String url = ActionUrlBuilder.buildActionUrl("messenger_chats", lastId, "direct_action/action:seen", "1");
                ApiClientBase.createTaskWithCallback(new ItemForwardingCallback(url, callback)).execute(new String[]{url});
            }
        }
    }

    @Override
    public final boolean canAccess(JSONObject jsonObject, JSONObject args) {
        // Access is denied for every item.
        return false;
    }
}
