package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests under "Matches/" that the games make (app.matches.InviteApi, GameAccount and the
 * match and tournament screens build these URLs). The game server itself is not rebuilt: this
 * keeps the invites, the matches and the tournaments in the Store and answers from them, so two
 * users can play an invite through.
 * <p>
 * An invite, Store.global("invites"), is {code, writer, discussion (the invited user), category
 * "Invites", game, type, text, create, edit} with the flags the invited user's first poll, the
 * proposals and the cancels set: received, accepted, returned, recalled with execute, rejected,
 * canceled (who canceled), deleted. A recall makes the match "writer_discussion",
 * Store.global("matches"): {code, game, mode, p1, p2, time, create, edit}, which gets each
 * player's turn under the player's code and, once both have played, winner (a code or "both")
 * and finish. A tournament, Store.global("tournaments") by code, is written by whoever runs the
 * server (code, title, type, visible, signup, start, finish, matches, game ...); its "results"
 * map user codes to their saved scores, and Store.global("tournament_signups") lists who signed
 * up.
 */
final class GamesRequests {
    /** An invite older than this many seconds has expired (FriendlyOffersFragment's cutoff). */
    static final long INVITE_LIFE = 900;
    private final Store store;

    GamesRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("Matches/Invite", this::invite);
        server.route("Matches/Invites", this::invites);
        server.route("Matches/Propose", this::propose);
        server.route("Matches/Sync", this::match);
        server.route("Matches/sync", this::match);
        server.route("Matches/Stats", this::stats);
        server.route("Matches/Tournaments/list", this::tournaments);
        server.route("Matches/Tournaments/signup", this::signup);
        server.route("Matches/Tournaments/Save", this::save);
    }

    /** Invites the "opponent" to a "game" of "type" with "text". */
    private void invite(Request request) throws IOException {
        String user = request.user();
        String opponent = request.field("opponent");
        if (user == null) {
            request.fail("Login required");
        } else if (!store.isUser(opponent) || opponent.equals(user)) {
            request.fail("No such player");
        } else {
            String code = "inv" + Request.randomHex(6);
            long now = now();
            Map<String, Object> invite = Request.object("code", code, "writer", user, "discussion", opponent,
                    "category", "Invites", "game", request.field("game"), "type", request.field("type"),
                    "text", request.field("text"), "create", now, "edit", now, "sent", 1);
            synchronized (store) {
                store.global("invites").put(code, invite);
            }
            request.json(Request.object("exec", true, "message", "The invite was sent", "code", code, "invite", invite));
        }
    }

    /** The user's invites, sent and received; the invited user's first poll marks one received. */
    private void invites(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        synchronized (store) {
            for (Object value : store.global("invites").values()) {
                Map<String, Object> invite = map(value);
                if (!user.equals(invite.get("writer")) && !user.equals(invite.get("discussion"))
                        || hidden(invite).contains(user)) {
                    continue;
                }
                if (user.equals(invite.get("discussion")) && !invite.containsKey("received")) {
                    invite.put("received", 1);
                    touch(invite);
                }
                result.put((String) invite.get("code"), shown(invite));
            }
        }
        request.json(Request.object("exec", true, "invites", result));
    }

    /**
     * proposal_state of the invite proposal_id: the invited user accepts, deals again (returned),
     * rejects; the inviter recalls an accepted invite, which makes the match; either cancels or
     * deletes, after which the invite is no longer sent to that user.
     */
    private void propose(Request request) throws IOException {
        String user = request.user();
        String state = request.field("proposal_state");
        synchronized (store) {
            Map<String, Object> invite = map(store.global("invites").get(request.field("proposal_id")));
            boolean writer = user != null && user.equals(invite.get("writer"));
            boolean invited = user != null && user.equals(invite.get("discussion"));
            boolean open = !invite.containsKey("execute") && !invite.containsKey("canceled")
                    && !invite.containsKey("rejected") && !invite.containsKey("deleted");
            String error = null;
            if (!writer && !invited) {
                error = "No such invite";
            } else if ("accepted".equals(state) || "rejected".equals(state)) {
                error = !invited || !open ? "The invite can't be answered"
                        : now() - ((Number) invite.get("create")).longValue() > INVITE_LIFE ? "The invite has expired" : null;
            } else if ("returned".equals(state)) {
                error = invited && open && invite.containsKey("accepted") ? null : "The invite is not accepted";
            } else if ("recalled".equals(state)) {
                error = writer && open && invite.containsKey("accepted") ? null : "The invite is not accepted";
            } else if ("canceled".equals(state)) {
                error = open ? null : "The invite can't be canceled";
            } else if (!"deleted".equals(state)) {
                error = "Unknown proposal state";
            }
            if (error != null) {
                request.fail(error);
                return;
            }
            invite.put(state, "canceled".equals(state) ? user : 1);
            touch(invite);
            if ("canceled".equals(state) || "deleted".equals(state)) {
                hidden(invite).add(user);
            } else if ("recalled".equals(state)) {
                invite.put("execute", 1);
                String code = invite.get("writer") + "_" + invite.get("discussion");
                long now = now();
                store.global("matches").put(code, Request.object("code", code, "game", invite.get("game"),
                        "mode", invite.get("type"), "p1", invite.get("writer"), "p2", invite.get("discussion"),
                        "time", now, "create", now, "edit", now));
            }
            request.json(Request.object("exec", true, "message", "The invite is " + state, "invite", shown(invite)));
        }
    }

    /**
     * Sync/mid:ID gives a match to its players; sync/mid:ID with game_results[count, correct,
     * wrong, points] first keeps the user's turn, once, and ends the match when both have played.
     */
    private void match(Request request) throws IOException {
        String user = request.user();
        synchronized (store) {
            Map<String, Object> match = map(store.global("matches").get(request.params.get("mid")));
            if (user == null || !user.equals(match.get("p1")) && !user.equals(match.get("p2"))) {
                request.fail("No such match");
                return;
            }
            Object results = request.form.get("game_results");
            if (results instanceof Map && !match.containsKey(user)) {
                Map<String, Object> turn = new LinkedHashMap<>();
                for (String key : new String[]{"count", "correct", "wrong", "points"}) {
                    turn.put(key, number(((Map<?, ?>) results).get(key)));
                }
                match.put(user, turn);
                touch(match);
                Object p1 = match.get(match.get("p1"));
                Object p2 = match.get(match.get("p2"));
                if (p1 != null && p2 != null) {
                    int points1 = map(p1).get("points") instanceof Integer ? (Integer) map(p1).get("points") : 0;
                    int points2 = map(p2).get("points") instanceof Integer ? (Integer) map(p2).get("points") : 0;
                    match.put("winner", points1 == points2 ? "both" : points1 > points2 ? match.get("p1") : match.get("p2"));
                    match.put("finish", now());
                }
            }
            request.json(Request.object("exec", true, "match", match));
        }
    }

    /** The user's wins, draws and losses against uid:CODE in the finished matches of game:NAME. */
    private void stats(Request request) throws IOException {
        String user = request.user();
        String opponent = request.params.get("uid");
        if (user == null || !store.isUser(opponent)) {
            request.fail("No such player");
            return;
        }
        int wins = 0;
        int draws = 0;
        int losts = 0;
        synchronized (store) {
            for (Object value : store.global("matches").values()) {
                Map<String, Object> match = map(value);
                boolean between = user.equals(match.get("p1")) && opponent.equals(match.get("p2"))
                        || opponent.equals(match.get("p1")) && user.equals(match.get("p2"));
                if (!between || !match.containsKey("finish") || !String.valueOf(match.get("game")).equals(request.params.get("game"))) {
                    continue;
                }
                if ("both".equals(match.get("winner"))) {
                    draws++;
                } else if (user.equals(match.get("winner"))) {
                    wins++;
                } else {
                    losts++;
                }
            }
        }
        request.json(Request.object("exec", true, "opponent", Request.object("code", opponent),
                "wins", wins, "draws", draws, "losts", losts));
    }

    private void tournaments(Request request) throws IOException {
        synchronized (store) {
            request.json(Request.object("exec", true, "tournaments", store.global("tournaments")));
        }
    }

    private void signup(Request request) throws IOException {
        String user = request.user();
        String code = request.params.get("tid");
        synchronized (store) {
            if (user == null || !store.global("tournaments").containsKey(code)) {
                request.fail("No such tournament");
                return;
            }
            Store.child(store.global("tournament_signups"), code).put(user, now());
        }
        request.json(Request.object("exec", true, "message", "Signed up"));
    }

    /** Keeps the "score" of a signed-up user in the tournament's results. */
    private void save(Request request) throws IOException {
        String user = request.user();
        String code = request.params.get("tid");
        synchronized (store) {
            if (user == null || !Store.child(store.global("tournament_signups"), code).containsKey(user)) {
                request.fail("Not signed up");
                return;
            }
            Object score = number(request.field("score"));
            Store.child(map(store.global("tournaments").get(code)), "results").put(user, score);
            request.json(Request.object("exec", true, "success", true, "score", score));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    /** The users the invite is no longer sent to; kept with the invite but not sent. */
    @SuppressWarnings("unchecked")
    private static List<String> hidden(Map<String, Object> invite) {
        return (List<String>) invite.computeIfAbsent("-hidden", k -> new ArrayList<String>());
    }

    private static Map<String, Object> shown(Map<String, Object> invite) {
        Map<String, Object> copy = new LinkedHashMap<>(invite);
        copy.remove("-hidden");
        return copy;
    }

    private static Object number(Object text) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Each change gets a later "edit" than the last, however quickly they come: pollers compare it. */
    private static void touch(Map<String, Object> record) {
        Object edit = record.get("edit");
        record.put("edit", Math.max(now(), edit instanceof Number ? ((Number) edit).longValue() + 1 : 0));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
