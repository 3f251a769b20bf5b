package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the server keeps, in memory: app-wide objects (e.g. "settings", "items"), each user's
 * objects (e.g. "account", "profile", "user_settings", "items"), static files by path, the codes
 * sent to phones, the sessions and the one-time login tokens. Objects are maps of plain values
 * that Json writes; a test reads and sets them with the same calls the handlers use.
 */
public final class Store {
    private final Map<String, Object> global = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> phoneCodes = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final Map<String, String> loginTokens = new LinkedHashMap<>();
    private int lastUser = 100000;

    /** The app-wide object of this name, created empty on first use. */
    public synchronized Map<String, Object> global(String name) {
        return child(global, name);
    }

    /** The object of this name kept for one user, created empty on first use. */
    public synchronized Map<String, Object> user(String code, String name) {
        return child(users.computeIfAbsent(code, c -> new LinkedHashMap<>()), name);
    }

    public synchronized boolean isUser(String code) {
        return code != null && users.containsKey(code);
    }

    /** Makes an account for a phone number and gives its user code. */
    public synchronized String newUser(String phone) {
        String code = String.valueOf(++lastUser);
        Map<String, Object> account = user(code, "account");
        account.put("code", code);
        account.put("phone", phone);
        account.put("gold", 0);
        return code;
    }

    public synchronized String userByPhone(String phone) {
        for (Map.Entry<String, Map<String, Object>> entry : users.entrySet()) {
            Object account = entry.getValue().get("account");
            if (account instanceof Map && phone.equals(((Map<?, ?>) account).get("phone"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The one-time code last sent to this phone and not used yet, as the user reads it in the SMS. */
    public synchronized String otp(String phone) {
        return phoneCodes.get(phone);
    }

    public synchronized void putOtp(String phone, String code) {
        phoneCodes.put(phone, code);
    }

    /** Uses a code up and gives the phone it was sent to, or null when no phone waits for it. */
    public synchronized String takeOtp(String code) {
        for (Map.Entry<String, String> entry : phoneCodes.entrySet()) {
            if (entry.getValue().equals(code)) {
                phoneCodes.remove(entry.getKey());
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void putFile(String path, byte[] data) {
        if (data == null) {
            files.remove(path);
        } else {
            files.put(path, data);
        }
    }

    /**
     * Opens a session for a user and gives its id, the cookie's value. The session keeps the id
     * under "category", the client's description under "Client" and the last visit under "edit".
     */
    public synchronized String newSession(String user, Map<String, Object> client) {
        String id = Request.randomHex(16);
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("user", user);
        session.put("category", id);
        session.put("Client", client);
        session.put("edit", System.currentTimeMillis() / 1000);
        sessions.put(id, session);
        return id;
    }

    /** The user of a session, or null; a known session's last visit becomes now. */
    public synchronized String sessionUser(String id) {
        Map<String, Object> session = id == null ? null : sessions.get(id);
        if (session == null) {
            return null;
        }
        session.put("edit", System.currentTimeMillis() / 1000);
        return (String) session.get("user");
    }

    /** A user's sessions by id, without the user field. */
    public synchronized Map<String, Object> sessionsOf(String user) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : sessions.entrySet()) {
            if (user.equals(entry.getValue().get("user"))) {
                Map<String, Object> session = new LinkedHashMap<>(entry.getValue());
                session.remove("user");
                result.put(entry.getKey(), session);
            }
        }
        return result;
    }

    public synchronized boolean endSession(String user, String id) {
        Map<String, Object> session = sessions.get(id);
        return session != null && user.equals(session.get("user")) && sessions.remove(id) != null;
    }

    public synchronized String newLoginToken(String user) {
        String token = Request.randomHex(16);
        loginTokens.put(token, user);
        return token;
    }

    /** Uses a login token up and gives its user, or null. */
    public synchronized String takeLoginToken(String token) {
        return loginTokens.remove(token);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> child(Map<String, Object> parent, String name) {
        Object value = parent.get(name);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            parent.put(name, value);
        }
        return (Map<String, Object>) value;
    }
}
