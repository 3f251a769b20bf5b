package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests under "user/" that the app makes from its start: registration by phone and
 * one-time code, login by token, the account, profiles and their pictures, and the sessions
 * (ProfileHelper builds these URLs; Registeration, RegistrationResponseHandler, UserSession and
 * the profile callbacks read the replies).
 */
final class UserRequests {
    private final Store store;

    UserRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("user/login", this::login);
        server.route("user/account", this::account);
        server.route("user/profile", this::profile);
        server.route("user/profile/picture", this::picture);
        server.route("user/session", this::session);
    }

    /**
     * phone/phone_code:98/phone_number:N/confirm:accept makes a 5-digit code for the phone and
     * keeps it (Store.otp reads it), or answers "update" while the app-wide setting android_update
     * is "on"; accept_code:C logs in the phone the code was sent to, making
     * its account the first time; token gives the session's user a one-time Token; Token_Id:T logs
     * that token's user in. A login opens a session and sends its cookie.
     */
    private void login(Request request) throws IOException {
        if ("phone".equals(request.word(2))) {
            String phone = request.params.get("phone_number");
            if (phone == null || !phone.matches("[0-9]{10}")) {
                request.fail("The phone number must have 10 digits");
            } else if (!"accept".equals(request.params.get("confirm"))) {
                request.fail("The terms must be accepted");
            } else if ("on".equals(store.global("settings").get("android_update"))) {
                // The operator asks every app to update first (Registeration shows the update dialog)
                request.json(Request.object("exec", true, "update", true, "message", "Please update the app"));
            } else {
                store.putOtp(phone, String.valueOf(10000 + Request.randomInt(90000)));
                request.json(Request.object("exec", true, "message", "A code was sent to 0" + phone,
                        "exist", store.userByPhone(phone) != null));
            }
        } else if (request.params.containsKey("accept_code")) {
            String phone = store.takeOtp(request.params.get("accept_code"));
            if (phone == null) {
                // Shown in the dialog; "login" false leaves the user on the code screen.
                request.json(Request.object("login", false, "message", "The code is not valid"));
            } else {
                String user = store.userByPhone(phone);
                logIn(request, user != null ? user : store.newUser(phone));
            }
        } else if ("token".equals(request.word(2))) {
            String user = request.user();
            if (user == null) {
                request.fail("Login required");
            } else {
                request.json(Request.object("exec", true, "Token", store.newLoginToken(user)));
            }
        } else if (request.params.containsKey("Token_Id")) {
            String user = store.takeLoginToken(request.params.get("Token_Id"));
            if (user == null) {
                request.fail("The token is not valid");
            } else {
                logIn(request, user);
            }
        } else {
            request.fail("Unknown login request");
        }
    }

    private void logIn(Request request, String user) throws IOException {
        request.startSession(store.newSession(user, client(request)));
        Map<String, Object> reply = Request.object("exec", true, "login", true, "message", "Welcome",
                "account", store.user(user, "account"));
        Map<String, Object> profile = store.user(user, "profile");
        if (!profile.isEmpty()) {
            reply.put("profile", profile);
        }
        request.json(reply);
    }

    /** The account of the session's user, whose fields the app keeps as its intel. */
    private void account(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
            return;
        }
        Map<String, Object> reply = Request.object("exec", true);
        reply.putAll(store.user(user, "account"));
        request.json(reply);
    }

    /**
     * profile/@/CODE gives that user's profile. Plain profile gives the session user's, after
     * storing what was sent: fields (user_profile[x] fields as x), a "profile_picture" file, which
     * replaces the picture, or "picture_delete". Replies {"exec":true,"Profile":{...}}, without
     * Profile while the user has none.
     */
    private void profile(Request request) throws IOException {
        if ("@".equals(request.word(2))) {
            String code = request.word(3);
            Map<String, Object> profile = store.isUser(code) ? store.user(code, "profile") : null;
            if (profile == null || profile.isEmpty()) {
                request.fail("No such profile");
            } else {
                request.json(Request.object("exec", true, "Profile", profile));
            }
            return;
        }
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
            return;
        }
        Map<String, Object> profile = store.user(user, "profile");
        if (!request.form.isEmpty() || !request.files.isEmpty()) {
            profile.put("writer", user);
            for (Map.Entry<String, Object> field : request.form.entrySet()) {
                if (field.getKey().equals("picture_delete")) {
                    deletePicture(profile, (String) field.getValue());
                } else if (field.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> sub : ((Map<?, ?>) field.getValue()).entrySet()) {
                        profile.put(sub.getKey().toString(), sub.getValue());
                    }
                } else {
                    profile.put(field.getKey(), field.getValue());
                }
            }
            List<Request.Upload> pictures = request.files.get("profile_picture");
            if (pictures != null) {
                savePicture(user, profile, pictures.get(0));
            }
            if (profile.containsKey("name")) {
                store.user(user, "account").put("name", profile.get("name"));
            }
        }
        request.json(profile.isEmpty() ? Request.object("exec", true) : Request.object("exec", true, "Profile", profile));
    }

    private void savePicture(String user, Map<String, Object> profile, Request.Upload upload) {
        for (String old : new ArrayList<>(Store.child(profile, "pictures").keySet())) {
            deletePicture(profile, old);
        }
        int dot = upload.name.lastIndexOf('.');
        String name = user + "_" + Request.randomHex(4) + (dot >= 0 ? upload.name.substring(dot) : "");
        store.putFile("user/profile/picture/" + name, upload.data);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("size", upload.data.length);
        entry.put("type", upload.type);
        Store.child(profile, "pictures").put(name, entry);
    }

    private void deletePicture(Map<String, Object> profile, String name) {
        if (Store.child(profile, "pictures").remove(name) != null) {
            store.putFile("user/profile/picture/" + name, null);
        }
    }

    /**
     * picture/NAME/ToBase64/... gives the picture as Base64 text (ProfileHelper.downloadPicture);
     * picture/NAME/... without ToBase64 gives its bytes. A missing picture is a JSON message, which
     * the app's download takes as an abort.
     */
    private void picture(Request request) throws IOException {
        String name = request.word(3);
        byte[] data = name == null ? null : store.file("user/profile/picture/" + name);
        if (data == null) {
            request.fail("No such picture");
        } else if (request.words.contains("ToBase64")) {
            request.file(Base64.getEncoder().encode(data), "text/plain; charset=utf-8");
        } else {
            request.file(data, StandInServer.typeOf(name));
        }
    }

    /**
     * session/list gives the user's sessions by id: {"category": id, "Client": {...}, "edit":
     * seconds}; session/delete/id:ID ends one of them.
     */
    private void session(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
        } else if ("list".equals(request.word(2))) {
            request.json(Request.object("exec", true, "sessions", store.sessionsOf(user)));
        } else if ("delete".equals(request.word(2)) && store.endSession(user, request.params.get("id"))) {
            request.json(Request.object("exec", true, "message", "The session was ended"));
        } else {
            request.fail("No such session");
        }
    }

    /**
     * The client as SessionsFragment shows it, from the address and the app's user agent
     * "Mozilla/5.0 (Linux;Android 15; Brand Model) RaldaLiaNativeAgent/v3".
     */
    private static Map<String, Object> client(Request request) {
        String agent = request.header("User-Agent");
        String inside = "";
        String product = "";
        if (agent != null) {
            int open = agent.indexOf('(');
            int close = agent.indexOf(')', open + 1);
            if (open >= 0 && close > open) {
                inside = agent.substring(open + 1, close);
            }
            product = agent.substring(agent.lastIndexOf(' ') + 1);
        }
        String os = "";
        String osVersion = "";
        String device = "";
        for (String piece : inside.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("Android")) {
                os = "Android";
                osVersion = piece.substring(7).trim();
            } else if (!piece.equals("Linux")) {
                device = piece;
            }
        }
        int slash = product.indexOf('/');
        return Request.object("IP", request.remoteAddress(),
                "Browser", Request.object("name", slash >= 0 ? product.substring(0, slash) : product,
                        "version", slash >= 0 ? product.substring(slash + 1) : ""),
                "Os", Request.object("name", os, "version", osVersion),
                "Device", Request.object("Type", device));
    }
}
