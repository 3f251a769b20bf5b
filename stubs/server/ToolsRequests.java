package server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The requests of the tools screens: the contacts list. Contacts sends the phone book as
 * contacts[number]=name (numbers as their last 10 digits) and keeps the reply's rows in the
 * contacts module.
 */
final class ToolsRequests {
    private final Store store;

    ToolsRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("user/contacts", this::contacts);
    }

    /** The sent numbers that belong to users: {"contacts": {number: {code, name, number}}}. */
    private void contacts(Request request) throws IOException {
        if (request.user() == null) {
            request.fail("Login required");
            return;
        }
        Map<String, Object> contacts = new LinkedHashMap<>();
        Object sent = request.form.get("contacts");
        if (sent instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) sent).entrySet()) {
                String number = entry.getKey().toString();
                String code = store.userByPhone(number);
                if (code != null) {
                    contacts.put(number, Request.object("code", code, "name", entry.getValue(), "number", number));
                }
            }
        }
        request.json(Request.object("exec", true, "contacts", contacts));
    }
}
