package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exam and question requests, {@code Post/Exam/<module>/target:T/...} and
 * {@code Post/Question/<module>/target:T/...} (ExamApiBase builds them; ExamTakerFragment,
 * QuestionTakerFragment and their callbacks read the replies). An exam is its post, found by code
 * under Store.global("exams") or among the posts the other parts keep: its "try" limits its
 * results and its "badges" {title: point} name a result's badge. The server keeps the exams' results
 * (global("exam_results"): exam code to result code to result) and the questions' answers
 * (global("question_answers"): question code to user to answer). A result or an answer is sent
 * back as the row the app stores: "code", "discussion" (the exam or question code), "category"
 * ("Exam_Results" or "Question_Answer"), "writer", "create", "edit" and its own fields.
 */
final class ExamRequests {
    private final Store store;

    ExamRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("Post/Exam", this::exam);
        server.route("Post/Question", this::question);
    }

    /**
     * Results/Save/eid:E keeps the session user's result of exam E, sent as ExamResults[code],
     * [count], [corrects], [wrongs], [points] and [answers]; the code is the app's record of the
     * attempt. It is refused once the user's results of E reach the exam's "try" count. Replies
     * {"exec":true,"save":result}. stats_list/eid:E gives the exam's ranking page: each user's best
     * points, highest first.
     */
    private void exam(Request request) throws IOException {
        String eid = request.params.get("eid");
        String user = request.user();
        if (eid == null) {
            request.fail("No exam given");
        } else if ("stats_list".equals(request.word(2))) {
            request.file(ranking(eid).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else if (user == null) {
            request.fail("Login required");
        } else if ("Results".equals(request.word(2)) && "Save".equals(request.word(3))) {
            Object sent = request.form.get("ExamResults");
            Map<?, ?> fields = sent instanceof Map ? (Map<?, ?>) sent : null;
            if (fields == null || fields.get("code") == null) {
                request.fail("No result sent");
                return;
            }
            Map<?, ?> exam = exam(eid);
            Map<String, Object> results = Store.child(store.global("exam_results"), eid);
            int tries = number(exam.get("try"));
            if (tries > 0 && resultsOf(results, user) >= tries && !results.containsKey(fields.get("code"))) {
                request.fail("No tries are left for this exam");
                return;
            }
            Map<String, Object> result = row((String) fields.get("code"), eid, "Exam_Results", user);
            for (String key : new String[]{"count", "corrects", "wrongs", "points"}) {
                result.put(key, number(fields.get(key)));
            }
            result.put("answers", fields.get("answers") == null ? "{}" : fields.get("answers"));
            String badge = badge(exam, number(fields.get("points")));
            if (badge != null) {
                result.put("badges", badge);
            }
            results.put((String) result.get("code"), result);
            request.json(Request.object("exec", true, "save", result));
        } else {
            request.fail("Unknown exam request");
        }
    }

    /**
     * Results/View/qid:Q gives {"exec":true,"answer":answer} with the session user's answer of
     * question Q, or {"exec":true} before any. Results/Save/qid:Q keeps it, sent as QAnswer (one
     * value) or QAnswer[AnswerN] (blanks), under "Answer" as the app reads it back, and replies
     * {"exec":true,"save":answer,"stats":{"count": answers given, "answers": {answer: how many}}}.
     */
    private void question(Request request) throws IOException {
        String qid = request.params.get("qid");
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
        } else if (qid == null || !"Results".equals(request.word(2))) {
            request.fail("Unknown question request");
        } else {
            Map<String, Object> answers = Store.child(store.global("question_answers"), qid);
            if ("View".equals(request.word(3))) {
                Object answer = answers.get(user);
                request.json(answer == null ? Request.object("exec", true) : Request.object("exec", true, "answer", answer));
            } else if ("Save".equals(request.word(3)) && request.form.get("QAnswer") != null) {
                Map<String, Object> answer = row("ans" + Request.randomHex(6), qid, "Question_Answer", user);
                answer.put("Answer", request.form.get("QAnswer"));
                answers.put(user, answer);
                Map<String, Object> given = new LinkedHashMap<>();
                for (Object each : answers.values()) {
                    String value = Json.write(((Map<?, ?>) each).get("Answer"));
                    given.put(value, number(given.get(value)) + 1);
                }
                request.json(Request.object("exec", true, "save", answer,
                        "stats", Request.object("count", answers.size(), "answers", given)));
            } else {
                request.fail("No answer sent");
            }
        }
    }

    /**
     * The exam post of this code: one kept under "exams", or one of the posts the other parts keep
     * (Store.global("items"): module, then kind, then code), or an empty one.
     */
    private Map<?, ?> exam(String eid) {
        Object exam = store.global("exams").get(eid);
        for (Object module : store.global("items").values()) {
            if (exam == null && module instanceof Map) {
                for (Object kind : ((Map<?, ?>) module).values()) {
                    if (exam == null && kind instanceof Map && ((Map<?, ?>) kind).get(eid) instanceof Map) {
                        exam = ((Map<?, ?>) kind).get(eid);
                    }
                }
            }
        }
        return exam instanceof Map ? (Map<?, ?>) exam : new LinkedHashMap<>();
    }

    private static Map<String, Object> row(String code, String discussion, String category, String user) {
        long now = System.currentTimeMillis() / 1000;
        return Request.object("code", code, "discussion", discussion, "category", category, "writer", user,
                "create", now, "edit", now);
    }

    private static int resultsOf(Map<String, Object> results, String user) {
        int count = 0;
        for (Object result : results.values()) {
            if (user.equals(((Map<?, ?>) result).get("writer"))) {
                count++;
            }
        }
        return count;
    }

    /** The title of the highest badge whose point the result reaches, or null. */
    private static String badge(Map<?, ?> exam, int points) {
        Object badges = exam.get("badges");
        String best = null;
        int bestPoint = Integer.MIN_VALUE;
        if (badges instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) badges).entrySet()) {
                int point = number(entry.getValue());
                if (point <= points && point > bestPoint) {
                    best = entry.getKey().toString();
                    bestPoint = point;
                }
            }
        }
        return best;
    }

    private String ranking(String eid) {
        Map<String, Integer> best = new LinkedHashMap<>();
        for (Object each : Store.child(store.global("exam_results"), eid).values()) {
            Map<?, ?> result = (Map<?, ?>) each;
            String writer = (String) result.get("writer");
            int points = number(result.get("points"));
            if (!best.containsKey(writer) || best.get(writer) < points) {
                best.put(writer, points);
            }
        }
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(best.entrySet());
        rows.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder page = new StringBuilder("<html><body><table>");
        int rank = 1;
        for (Map.Entry<String, Integer> row : rows) {
            Object name = store.user(row.getKey(), "account").get("name");
            page.append("<tr><td>").append(rank++).append("</td><td>")
                    .append(name == null ? row.getKey() : name).append("</td><td>")
                    .append(row.getValue()).append("</td></tr>");
        }
        return page.append("</table></body></html>").toString();
    }

    private static int number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
