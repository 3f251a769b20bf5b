package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The LMS and Tube requests (app.lms.LmsRequests and tube.TubeApi build these URLs; the LMS forms,
 * the LMS screen, the exam creator and TubePostView read the replies), and the html-to-pdf request.
 * <p>
 * What they keep is the sync payload of each module, Store.global("items"):
 * <pre>
 * "lms":  {"course_subjects": {code: label}, "class_subjects": {code: label},
 *          "courses": {code: course}, "sets": {code: set}, "lessons": {code: lesson}}
 * "tube": {"channel_subjects": {code: label}, "channels": {...}, "folders": {...}, "posts": {...}}
 * </pre>
 * so the settings sync hands them to the app too. A course is {category "courses", discussion: its
 * own code}; a set {discussion: its course, category: its parent set or course, input_type_set};
 * a lesson {discussion: its parent set or course, category: its course, input_type_lesson}, and a
 * question lesson keeps its question under "q", as the question taker reads it. A user's online
 * exams are Store.user(code, "exams"), {code: exam}. Uploaded posters and files are static files named "code_file".
 */
final class LmsRequests {
    private final Store store;

    LmsRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("LMS", request -> cacheFile(request, "lms", "course_subjects", "courses"));
        server.route("Tube", request -> cacheFile(request, "tube", "channel_subjects", "channels"));
        server.route("lms/Lessons/List", this::lessons);
        server.route("lms/Questions/List", this::questions);
        server.route("lms/tutors", this::tutors);
        server.route("lms/Exams/My", this::myExams);
        server.route("lms/User/Purchase/Execute", this::purchase);
        server.route("tube/User/Purchase/Execute", this::purchase);
        server.route("tube/posts/details", this::postDetails);
        server.route("tools/html2pdf", this::html2pdf);
        server.route("Post/Exam/Create/Pdf", request -> examFile(request, true));
        server.route("Post/Exam/Create/Doc", request -> examFile(request, false));
    }

    private Map<String, Object> module(String prefix) {
        return Store.child(store.global("items"), prefix);
    }

    private Map<String, Object> items(String prefix, String kind) {
        return Store.child(module(prefix), kind);
    }

    /**
     * LMS/subjects.json, LMS/class_subjects.json and LMS/code.json (the same under Tube/): the
     * subjects, the class subjects, or one course (channel) with its code.
     */
    private void cacheFile(Request request, String prefix, String subjects, String kind) throws IOException {
        String name = request.word(1) == null ? "" : request.word(1).replaceAll("\\.json$", "");
        if (name.equals("subjects") || name.equals("class_subjects")) {
            request.json(Store.child(module(prefix), name.equals("subjects") ? subjects : name));
        } else if (items(prefix, kind).get(name) instanceof Map) {
            request.json(Store.child(items(prefix, kind), name));
        } else {
            request.fail("Not found: " + request.path);
        }
    }

    /**
     * Lessons/List/cid:C/sid:S/cCount:N: the lessons held by S (set or course) of course C, at most
     * N, with the sets of C.
     */
    private void lessons(Request request) throws IOException {
        String cid = request.params.get("cid");
        String sid = request.params.get("sid");
        int count = number(request.params.get("cCount"), 1000);
        Map<String, Object> lessons = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : items("lms", "lessons").entrySet()) {
            Map<?, ?> lesson = (Map<?, ?>) entry.getValue();
            if (lessons.size() < count && cid != null && cid.equals(lesson.get("course"))
                    && (sid == null || sid.equals(lesson.get("discussion")))) {
                lessons.put(entry.getKey(), lesson);
            }
        }
        Map<String, Object> sets = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : items("lms", "sets").entrySet()) {
            if (cid != null && cid.equals(((Map<?, ?>) entry.getValue()).get("course"))) {
                sets.put(entry.getKey(), entry.getValue());
            }
        }
        request.json(Request.object("exec", true, "lessons", lessons, "sets", sets));
    }

    /**
     * Questions/List/cPage:P/cCount:N, with cRand:1 in random order: the questions of the question
     * lessons whose type is among the search_keywords sent (all when none), a page of N. None
     * answers "failed".
     */
    private void questions(Request request) throws IOException {
        Object keywords = request.form.get("search_keywords");
        List<Object> found = new ArrayList<>();
        for (Object value : items("lms", "lessons").values()) {
            Map<?, ?> lesson = (Map<?, ?>) value;
            Object question = lesson.get("q");
            if (question instanceof Map && (!(keywords instanceof Map) || ((Map<?, ?>) keywords).isEmpty()
                    || ((Map<?, ?>) keywords).containsKey(((Map<?, ?>) question).get("Type")))) {
                found.add(Request.object("code", lesson.get("code"), "discussion", lesson.get("discussion"),
                        "category", lesson.get("category"), "q", question));
            }
        }
        if ("1".equals(request.params.get("cRand"))) {
            Collections.shuffle(found);
        }
        int count = number(request.params.get("cCount"), 10);
        int from = (number(request.params.get("cPage"), 1) - 1) * count;
        if (from >= found.size()) {
            request.json(Request.object("failed", "No questions"));
        } else {
            request.json(Request.object("exec", true,
                    "questions", found.subList(from, Math.min(found.size(), from + count))));
        }
    }

    /**
     * tutors/courses|seasons/new|edit and tutors/lessons/new: the tutor forms. A new item is the
     * session user's; only its writer edits it.
     */
    private void tutors(Request request) throws IOException {
        String user = request.user();
        String kind = request.word(2);
        boolean isNew = "new".equals(request.word(3));
        String prefix = (isNew ? "new-" : "edit-") + ("courses".equals(kind) ? "course"
                : "seasons".equals(kind) ? "season" : "lesson");
        Map<String, Object> fields = Store.child(request.form, prefix);
        Map<String, Object> kept = items("lms", "courses".equals(kind) ? "courses" : "seasons".equals(kind) ? "sets" : "lessons");
        if (user == null) {
            request.fail("Login required");
            return;
        }
        if (!isNew) {
            Object item = kept.get(String.valueOf(fields.get("code")));
            if (!(item instanceof Map) || !user.equals(((Map<?, ?>) item).get("writer"))) {
                request.fail("Not editable");
                return;
            }
            Map<String, Object> edited = Store.child(kept, String.valueOf(fields.get("code")));
            fill(edited, fields, request, prefix);
            edited.put("edit", now());
            request.json(Request.object("exec", true, "update", edited));
            return;
        }
        String course = (String) fields.get("course");
        if (!"courses".equals(kind) && !items("lms", "courses").containsKey(course)) {
            request.fail("No such course");
            return;
        }
        String code = fields.get("code") instanceof String ? (String) fields.get("code") : "";
        if (code.length() < 10 || kept.containsKey(code)) {
            code = kind.substring(0, 1).toUpperCase() + Request.randomHex(6);
        }
        Map<String, Object> item = Request.object("code", code, "writer", user, "create", now(), "edit", now());
        fill(item, fields, request, prefix);
        Object parent = items("lms", "sets").containsKey(fields.get("parent")) ? fields.get("parent") : course;
        if ("courses".equals(kind)) {
            item.put("discussion", code);
            item.put("category", "courses");
        } else if ("seasons".equals(kind)) {
            item.put("discussion", course);
            item.put("category", parent);
            item.put("parent", parent);
            item.put("input_type_set", 1);
        } else {
            item.put("discussion", parent);
            item.put("category", course);
            item.put("parent", parent);
            item.put("input_type_lesson", 1);
            // A question lesson's question comes as the fields without the form's prefix. It is
            // kept as the taker reads it: with the lesson's timer, answer display, progress and
            // windows, and each blank's accepted answers (SAn, sent as {answer: answer}) as a list.
            Map<String, Object> question = new LinkedHashMap<>(request.form);
            question.remove(prefix);
            for (String key : new String[]{"timer", "qanswer", "show_progress", "must_answer", "publish_dates"}) {
                if (fields.containsKey(key)) {
                    question.put(key, fields.get(key));
                }
            }
            for (Map.Entry<String, Object> entry : question.entrySet()) {
                if (entry.getKey().matches("SA\\d+") && entry.getValue() instanceof Map) {
                    entry.setValue(new ArrayList<>(((Map<?, ?>) entry.getValue()).values()));
                }
            }
            if ("question".equals(fields.get("ptype")) && question.containsKey("Type")) {
                item.put("q", question);
            }
        }
        kept.put(code, item);
        request.json(Request.object("exec", true, "insert", item));
    }

    /**
     * Puts the sent fields into an item: subjects sent as {index: code} become {code: 1}, a price
     * given as uprice becomes the price too, and the poster and files sent are kept as static
     * files named after the item.
     */
    private void fill(Map<String, Object> item, Map<String, Object> fields, Request request, String prefix) {
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (!entry.getKey().equals("code")) {
                item.put(entry.getKey(), entry.getValue());
            }
        }
        Object subjects = request.form.get(prefix + "[subjects]");
        if (subjects instanceof Map) {
            Map<String, Object> codes = new LinkedHashMap<>();
            for (Object subject : ((Map<?, ?>) subjects).values()) {
                codes.put(subject.toString(), 1);
            }
            item.put("subjects", codes);
        }
        if (item.containsKey("uprice")) {
            item.put("price", item.get("uprice"));
        }
        String code = (String) item.get("code");
        for (Map.Entry<String, List<Request.Upload>> entry : request.files.entrySet()) {
            for (Request.Upload upload : entry.getValue()) {
                String name = code + "_" + upload.name;
                store.putFile(name, upload.data);
                if (entry.getKey().endsWith("-poster")) {
                    item.put("poster", name);
                } else {
                    Store.child(item, "file").put(name, Request.object("type", upload.type));
                }
            }
        }
    }

    /** Exams/My: the online exams the session user made. */
    private void myExams(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            request.fail("Login required");
        } else {
            request.json(Request.object("exec", true, "exams", store.user(user, "exams")));
        }
    }

    /** A purchase is executed only once paid, and this stand-in takes no payment. */
    private void purchase(Request request) throws IOException {
        request.fail("The item is not paid");
    }

    /**
     * posts/details/pid:P: the post with its views (counted here), its channel's other posts as
     * related, its comments and hearts, and the time of this pull.
     */
    private void postDetails(Request request) throws IOException {
        String code = request.params.get("pid");
        Object found = code == null ? null : items("tube", "posts").get(code);
        if (!(found instanceof Map)) {
            request.fail("No such post");
            return;
        }
        Map<String, Object> post = Store.child(items("tube", "posts"), code);
        post.put("views", number(String.valueOf(post.get("views")), 0) + 1);
        Map<String, Object> related = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : items("tube", "posts").entrySet()) {
            Map<?, ?> other = (Map<?, ?>) entry.getValue();
            if (related.size() < 3 && !entry.getKey().equals(code)
                    && String.valueOf(other.get("discussion")).equals(String.valueOf(post.get("discussion")))) {
                related.put(entry.getKey(), other);
            }
        }
        Map<String, Object> details = new LinkedHashMap<>(post);
        Map<String, Object> comments = Store.child(post, "comments_list");
        details.remove("comments_list");
        details.put("related", related);
        details.put("last_comments", comments);
        details.put("comments", comments.size());
        details.put("hearts", number(String.valueOf(post.get("hearts")), 0));
        details.put("heart", -1);
        details.put("last_pull", now());
        request.json(Request.object("exec", true, "post", details));
    }

    /** tools/html2pdf: pdf_html as a PDF, landscape with pdf_landscape, in two columns with pdf_2cols. */
    private void html2pdf(Request request) throws IOException {
        String html = request.field("pdf_html");
        if (html == null) {
            request.fail("No html");
            return;
        }
        request.file(Html2Pdf.write(html, "yes".equals(request.field("pdf_landscape")),
                "yes".equals(request.field("pdf_2cols"))), "application/pdf");
    }

    /**
     * Post/Exam/Create/Pdf and Doc: the paper header eftop and the questions of the exam eftext
     * ({code: question}) as a PDF, or as a Word document (HTML, which Word opens).
     */
    private void examFile(Request request, boolean pdf) throws IOException {
        Map<String, Object> exam = JsonReader.object(request.field("eftext"));
        if (exam == null || exam.isEmpty()) {
            request.fail("No exam");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body>");
        if (request.field("eftop") != null) {
            html.append(request.field("eftop"));
        }
        int number = 1;
        for (Object value : exam.values()) {
            if (!(value instanceof Map)) {
                continue;
            }
            Map<?, ?> question = (Map<?, ?>) value;
            if (question.get("q") instanceof Map) {
                question = (Map<?, ?>) question.get("q");
            }
            html.append("<p>").append(number++).append(". ").append(question.get("text")).append("</p>");
            for (int choice = 1; question.get("C" + choice) instanceof Map; choice++) {
                html.append("<p>").append(choice).append(") ")
                        .append(((Map<?, ?>) question.get("C" + choice)).get("text")).append("</p>");
            }
        }
        html.append("</body></html>");
        if (pdf) {
            request.file(Html2Pdf.write(html.toString(), false, false), "application/pdf");
        } else {
            request.file(html.toString().getBytes(StandardCharsets.UTF_8), "application/msword");
        }
    }

    /** Reads JSON text into maps, lists, strings, numbers, booleans and null; null when it is not JSON. */
    static final class JsonReader {
        private final String text;
        private int at;

        private JsonReader(String text) {
            this.text = text;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            try {
                Object value = text == null ? null : new JsonReader(text.trim()).value();
                return value instanceof Map ? (Map<String, Object>) value : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                while (next() != '}') {
                    String key = (String) value();
                    next();
                    at++;
                    map.put(key, value());
                    if (next() == ',') {
                        at++;
                    }
                }
                at++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',') {
                        at++;
                    }
                }
                at++;
                return list;
            } else if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char d = text.charAt(at);
                    if (d == '\\') {
                        d = text.charAt(++at);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (d == 'n' || d == 't' || d == 'r') {
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : '\r';
                        }
                    }
                    out.append(d);
                }
                at++;
                return out.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? Boolean.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char next() {
            skip();
            return text.charAt(at);
        }

        private void skip() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
