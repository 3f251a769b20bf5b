package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messenger's requests (MessengerApi builds "messenger/..."; the post actions are
 * "Post/Actions/..."). The server keeps the discussions in Store.global("messenger"), one map a
 * discussion: a private chat is keyed by its two user codes ("u1-u2", the smaller first) and has
 * "members"; a group or channel is keyed by its code and has "chat" (code, title, category
 * "Groups" or "Channels", writer and discussion = the owner, optional "settings") and "members". Each discussion
 * keeps its "messages" by code. A message is what the app sent under new-msg[...], with its code,
 * writer, create and edit; "discussion" is the receiver for a private chat (as the app sends
 * it) and the chat code otherwise. Messages, edits, hearts and seen marks reach the other
 * members through their user/sync reply, under items.messenger.messages.
 */
final class MessengerRequests {
    private final Store store;
    private int lastCode = 0;

    MessengerRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("messenger/chats/face", this::face);
        server.route("messenger/chats/leave", this::leave);
        server.route("messenger/chats/settings", this::settings);
        server.route("messenger/chat/send", this::send);
        server.route("messenger/chat/edit", this::edit);
        server.route("Post/Actions", this::action);
    }

    /**
     * The user's discussion list: "discs" by the code the app opens each one with (the other user
     * for a private chat) holding its last message, "items" the groups and channels, "profiles"
     * the other users of the private chats.
     */
    private void face(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
            return;
        }
        Map<String, Object> items = new LinkedHashMap<>();
        Map<String, Object> profiles = new LinkedHashMap<>();
        for (Map<String, Object> discussion : discussionsOf(user)) {
            Map<String, Object> chat = Store.child(discussion, "chat");
            if (chat.isEmpty()) {
                String other = otherMember(discussion, user);
                profiles.put(other, profile(other));
            } else {
                items.put((String) chat.get("code"), chat);
            }
        }
        request.json(Request.object("exec", true, "discs", discs(user), "items", items, "profiles", profiles));
    }

    /**
     * Leaves a group or channel, or a private chat (item is then the other user); the reply holds
     * the discussions left.
     */
    private void leave(Request request) throws IOException {
        String user = request.user();
        String code = request.params.get("item");
        Map<String, Object> discussion = discussion(code);
        if (discussion == null && user != null && code != null) {
            discussion = discussion(privateKey(user, code));
        }
        if (user == null || discussion == null || !Store.child(discussion, "members").containsKey(user)) {
            request.fail("No such discussion");
            return;
        }
        Store.child(discussion, "members").remove(user);
        request.json(Request.object("exec", true, "discussions", discs(user)));
    }

    /**
     * target:CODE/set:KEY/value:VALUE. For a private chat (target is a user) the setting is the
     * user's own, kept per user ("block" or "history": {user: seconds}) in a record of category
     * "Settings" written by the user in the target's discussion; block "false" unblocks. The owner
     * of a group or channel sets "history" and "destroy" for everyone, in the chat's "settings"
     * (category "settings").
     */
    private void settings(Request request) throws IOException {
        String user = request.user();
        String target = request.params.get("target");
        String key = request.params.get("set");
        String value = request.params.get("value");
        if (user == null || target == null || key == null || value == null) {
            request.fail("Login required");
            return;
        }
        if (store.isUser(target)) {
            Map<String, Object> record = Store.child(Store.child(store.global("messenger"), "settings"), user + "_" + target);
            record.put("code", "settings_" + user + "_" + target);
            record.put("discussion", target);
            record.put("writer", user);
            record.put("category", "Settings");
            if ("false".equals(value)) {
                Store.child(record, key).remove(user);
            } else {
                Store.child(record, key).put(user, Long.parseLong(value));
            }
            request.json(Request.object("exec", true, "settings", record));
            return;
        }
        Map<String, Object> discussion = discussion(target);
        Map<String, Object> chat = discussion == null ? null : Store.child(discussion, "chat");
        if (chat == null || !user.equals(chat.get("writer"))) {
            request.fail("Only the owner may change this chat");
            return;
        }
        Map<String, Object> settings = Store.child(chat, "settings");
        settings.put("code", "settings_" + target);
        settings.put("discussion", target);
        settings.put("category", "settings");
        settings.put(key, Long.parseLong(value));
        request.json(Request.object("exec", true, "settings", settings));
    }

    /**
     * A new message, as multipart fields new-msg[...]. The files sent with it are kept as static
     * files named "CODE__DISCUSSION__NAME" (the app strips both prefixes when it shows the name) and
     * listed under "file". A private message may go to any user, a group message only from a
     * member, a channel message only from its owner.
     */
    private void send(Request request) throws IOException {
        String user = request.user();
        Map<String, Object> fields = Store.child(request.form, "new-msg");
        String to = (String) fields.get("discussion");
        if (user == null || to == null) {
            request.fail("Login required");
            return;
        }
        Map<String, Object> discussion = discussion(to);
        if (discussion == null && store.isUser(to) && !to.equals(user)) {
            // The first message to a user opens the private chat.
            discussion = Store.child(Store.child(store.global("messenger"), "discussions"), privateKey(user, to));
            Store.child(discussion, "members").put(user, 1);
            Store.child(discussion, "members").put(to, 1);
        }
        if (discussion == null || !Store.child(discussion, "members").containsKey(user)
                || ("Channels".equals(Store.child(discussion, "chat").get("category"))
                && !user.equals(Store.child(discussion, "chat").get("writer")))) {
            request.fail("You can't write in this discussion");
            return;
        }
        Map<String, Object> message = new LinkedHashMap<>(fields);
        String code = "msg" + (++lastCode);
        long now = System.currentTimeMillis() / 1000;
        message.put("code", code);
        message.put("writer", user);
        message.put("category", "Message");
        message.put("create", now);
        message.put("edit", now);
        for (List<Request.Upload> uploads : request.files.values()) {
            for (Request.Upload upload : uploads) {
                String name = code + "__" + to + "__" + upload.name;
                store.putFile(name, upload.data);
                Store.child(message, "file").put(name, Request.object("type", upload.type, "size", upload.data.length));
            }
        }
        Store.child(discussion, "messages").put(code, message);
        deliver(discussion, user, message);
        request.json(Request.object("exec", true, "send", message));
    }

    /** edit-msg[code], edit-msg[text]: the writer changes the text of a message. */
    private void edit(Request request) throws IOException {
        String user = request.user();
        Map<String, Object> fields = Store.child(request.form, "edit-msg");
        Map<String, Object> discussion = discussionOfMessage((String) fields.get("code"));
        Map<String, Object> message = discussion == null ? null : Store.child(Store.child(discussion, "messages"), (String) fields.get("code"));
        if (user == null || message == null || !user.equals(message.get("writer")) || fields.get("text") == null) {
            request.fail("You can't edit this message");
            return;
        }
        message.put("text", fields.get("text"));
        message.put("edit", System.currentTimeMillis() / 1000);
        deliver(discussion, user, message);
        request.json(Request.object("exec", true, "edit", message));
    }

    /**
     * Post/Actions/direct_reaction/.../item:CODE/value:heart|-1 sets the user's reaction;
     * direct_action/action:seen marks a private message seen by its receiver; Basics/seen counts
     * a channel message's readers. The reply's "item" is the message as it now stands.
     */
    private void action(Request request) throws IOException {
        String user = request.user();
        String code = request.params.get("item");
        Map<String, Object> discussion = discussionOfMessage(code);
        if (user == null || discussion == null || !Store.child(discussion, "members").containsKey(user)) {
            request.fail("No such message");
            return;
        }
        Map<String, Object> message = Store.child(Store.child(discussion, "messages"), code);
        String action = request.word(2);
        if ("direct_reaction".equals(action) && request.params.get("value") != null) {
            Store.child(message, "reactions").put(user, request.params.get("value"));
        } else if ("direct_action".equals(action) && "seen".equals(request.params.get("action"))) {
            if (user.equals(message.get("writer"))) {
                request.fail("Your own message");
                return;
            }
            message.put("seen", System.currentTimeMillis() / 1000);
        } else if ("Basics".equals(action) && "seen".equals(request.word(3))) {
            Store.child(message, "readers").put(user, 1);
        } else {
            request.fail("Unknown action");
            return;
        }
        deliver(discussion, user, message);
        request.json(Request.object("exec", true, "item", message));
    }

    /**
     * The message goes into the next user/sync reply of every other member: it is kept with his
     * messages and its delivery time (System.nanoTime) under his "delivered".
     */
    private void deliver(Map<String, Object> discussion, String from, Map<String, Object> message) {
        for (String member : Store.child(discussion, "members").keySet()) {
            if (!member.equals(from)) {
                Store.child(Store.child(store.user(member, "items"), "messenger"), "messages")
                        .put((String) message.get("code"), message);
                store.user(member, "delivered").put((String) message.get("code"), System.nanoTime());
            }
        }
    }

    /** Each discussion of the user by the code the app knows it by, with its last message. */
    private Map<String, Object> discs(String user) {
        Map<String, Object> discs = new LinkedHashMap<>();
        for (Map<String, Object> discussion : discussionsOf(user)) {
            Map<String, Object> chat = Store.child(discussion, "chat");
            String code = chat.isEmpty() ? otherMember(discussion, user) : (String) chat.get("code");
            Object last = Request.object("code", code);
            for (Object message : Store.child(discussion, "messages").values()) {
                last = message;
            }
            discs.put(code, last);
        }
        return discs;
    }

    private List<Map<String, Object>> discussionsOf(String user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object discussion : Store.child(store.global("messenger"), "discussions").values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) discussion;
            if (Store.child(map, "members").containsKey(user)) {
                result.add(map);
            }
        }
        return result;
    }

    private Map<String, Object> discussion(String key) {
        Map<String, Object> discussions = Store.child(store.global("messenger"), "discussions");
        return key != null && discussions.containsKey(key) ? Store.child(discussions, key) : null;
    }

    private Map<String, Object> discussionOfMessage(String code) {
        for (Object discussion : Store.child(store.global("messenger"), "discussions").values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) discussion;
            if (code != null && Store.child(map, "messages").containsKey(code)) {
                return map;
            }
        }
        return null;
    }

    private static String otherMember(Map<String, Object> discussion, String user) {
        for (String member : Store.child(discussion, "members").keySet()) {
            if (!member.equals(user)) {
                return member;
            }
        }
        return user;
    }

    /** A user's profile as the app files it: under its writer, named from the account if need be. */
    private Map<String, Object> profile(String code) {
        Map<String, Object> profile = new LinkedHashMap<>(store.user(code, "profile"));
        profile.put("writer", code);
        profile.put("code", code);
        if (!profile.containsKey("name") && store.user(code, "account").get("name") != null) {
            profile.put("name", store.user(code, "account").get("name"));
        }
        return profile;
    }

    static String privateKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
    }
}
