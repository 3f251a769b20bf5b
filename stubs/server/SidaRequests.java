package server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The requests of the score pusher and the profiles tab (telvorix.activities.ActivitySidaPointsPusher
 * builds the URLs; ProfileResponseHandler and ProfileCreateHandler read the replies), and the online
 * exam creator's request (ExamSaveClickListener, ExamCreateCallback).
 * <p>
 * A SIDA profile is a teacher's national id ("nid") and name, registered for the session's user, or
 * for the device without a session. Each device registers its first profile free; a user registers
 * more for the fee in the app-wide extra setting sida_assistant_settings_registration_fee (synced to
 * the app, which shows it; 10000 from the start), taken from the "gold" of the user's account
 * (0 or no fee: free).
 */
final class SidaRequests {
    static final String FEE = "sida_assistant_settings_registration_fee";
    private final Store store;

    SidaRequests(Store store) {
        this.store = store;
        // The operator's price of one more profile, in toman: paid from the start
        store.global("extra_settings").put(FEE, "10000");
    }

    void register(StandInServer server) {
        server.route("sida/profile/load", this::load);
        server.route("sida/profile/create", this::create);
        server.route("Lms/Exams/New", this::newExam);
    }

    /** load/nid:N/device:D: {"profiles": profile} when it is registered here, else {"failed": true}. */
    private void load(Request request) throws IOException {
        String nid = request.params.get("nid");
        Object profile = owned(request).get(nid);
        Map<String, Object> original = original(request.params.get("device"));
        if (profile == null && nid != null && nid.equals(original.get("nid"))) {
            profile = original;
        }
        if (profile == null) {
            request.json(Request.object("exec", true, "failed", true, "message", "The profile is not registered"));
        } else {
            request.json(Request.object("exec", true, "profiles", profile));
        }
    }

    /**
     * create/device:D with the fields nid and name: {"profile": profile} once registered (free as the
     * device's first, or paid from the user's credit); {"used": true, "original": the device's first
     * profile} when the device used its free one and no credit pays for this one.
     */
    private void create(Request request) throws IOException {
        String nid = request.field("nid");
        if (nid == null || !nid.matches("[0-9]{10}")) {
            request.fail("The national id must have 10 digits");
            return;
        }
        Map<String, Object> owned = owned(request);
        Map<String, Object> original = original(request.params.get("device"));
        Object known = owned.get(nid);
        if (known != null) {
            request.json(Request.object("exec", true, "profile", known));
            return;
        }
        Map<String, Object> profile = Request.object("nid", nid);
        if (request.field("name") != null) {
            profile.put("name", request.field("name"));
        }
        String user = request.user();
        if (original.isEmpty()) {
            original.putAll(profile);
        } else if (user == null || !pay(user)) {
            request.json(Request.object("exec", true, "used", true, "original", original));
            return;
        }
        owned.put(nid, profile);
        request.json(Request.object("exec", true, "profile", profile));
    }

    /** Takes the fee from the user's gold; false when it is short. */
    private boolean pay(String user) {
        long fee = number(store.global("extra_settings").get(FEE));
        Map<String, Object> account = store.user(user, "account");
        long gold = number(account.get("gold"));
        if (fee > 0 && gold < fee) {
            return false;
        }
        if (fee > 0) {
            account.put("gold", gold - fee);
        }
        return true;
    }

    /** The profiles of the session's user, or of the device without a session. */
    private Map<String, Object> owned(Request request) {
        String user = request.user();
        if (user != null) {
            return store.user(user, "sida_profiles");
        }
        return Store.child(store.global("sida_device_profiles"), String.valueOf(request.params.get("device")));
    }

    /** The first profile the device registered (its free one); empty before. */
    private Map<String, Object> original(String device) {
        return Store.child(store.global("sida_devices"), String.valueOf(device));
    }

    private static long number(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A new online exam from the exam creator: the new-exam[...] fields, the questions (efc_questions)
     * and cid/sid, kept in the user's "exams" under a new code; replies {"insert": code}.
     */
    private void newExam(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
            return;
        }
        Object fields = request.form.get("new-exam");
        if (!(fields instanceof Map) || ((Map<?, ?>) fields).get("title") == null) {
            request.fail("The exam has no title");
            return;
        }
        Map<String, Object> exam = new LinkedHashMap<>();
        for (Map.Entry<?, ?> field : ((Map<?, ?>) fields).entrySet()) {
            exam.put(field.getKey().toString(), field.getValue());
        }
        Map<String, Object> exams = store.user(user, "exams");
        String code = String.valueOf(exams.size() + 1) + Request.randomHex(2);
        exam.put("code", code);
        exam.put("writer", user);
        exam.put("questions", request.field("efc_questions"));
        exam.put("cid", request.field("cid"));
        exam.put("sid", request.field("sid"));
        exams.put(code, exam);
        request.json(Request.object("exec", true, "insert", code));
    }
}
