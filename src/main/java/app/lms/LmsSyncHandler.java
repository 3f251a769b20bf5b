/*
 * Syncs and stores LMS data: classes, courses, sets and lessons go into an item database, and two
 * subject trees go into files. applyItem writes incoming subject trees to their files and reloads
 * them, then saves the remaining item arrays. onDataReady loads both subject trees and opens the
 * database with the tables the queries need. When a subject file is missing, loading starts an
 * async download whose callback takes over. The access checks and the lesson and set queries all
 * work on item codes, expanded to template codes for course lookups.
 */
package app.lms;

import app.json.JsonUtils;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.sida.ui.ItemDatabase;
import app.storage.StringUtils;

import org.json.JSONObject;

public class LmsSyncHandler extends DownloadItemBase {

    /**
     * Parsed from classes_subjects.xml; stays null until that file exists or the download
     * finishes.
     */
    public JSONObject classSubjects;
    public JSONObject courseSubjects;

    /**
     * True only when the item has both "discussion" and "category" strings and the category
     * lowercases to "courses".
     */
    public static boolean isCourseWithDiscussion(JSONObject item) {
        if (item == null)
            return false;
        String discussion = JsonUtils.getString("discussion", item),
                category = JsonUtils.getString("category", item);
        if (discussion == null || category == null)
            return false;
        return (category.toLowerCase().equals("courses"));
    }

    public final void loadClassSubjects() {
        String data = RaldaLiaApp.storage.readTextFile(RaldaLiaApp.storage.storageDir + "/classes_subjects.xml");
        // A missing file starts a fetch of the cached "class_subjects" JSON, handled by
        // ClassSubjectsSyncCallback. Otherwise the text is parsed and its raw string is also
        // stored under "class_subjects".
        if (data == null) {
            ApiClientBase.createTaskWithCallback(new ClassSubjectsSyncCallback(BaseApplication.getAppContext())).execute(LmsRequests.jsonCachePath("class_subjects"));
        } else {
            classSubjects = JsonUtils.parseObject(data);
            putStringValue("class_subjects", data);
        }
    }

    public final void loadCourseSubjects() {
        String data = RaldaLiaApp.storage.readTextFile(RaldaLiaApp.storage.storageDir + "/courses_subjects.xml");
        // The raw string stored here is what getCourseSubjectsData returns and what
        // LmsRouterActivity.onCreate checks to decide between progress and content.
        if (data == null) {
            ApiClientBase.createTaskWithCallback(new SubjectsSyncCallback(BaseApplication.getAppContext())).execute(LmsRequests.jsonCachePath("subjects"));
        } else {
            courseSubjects = JsonUtils.parseObject(data);
            putStringValue("course_subjects", data);
        }
    }

    @Override
    public final boolean canAccess(JSONObject item, JSONObject sets) {
        // sets must not be null. Lessons pass with "lessons_purchable", sets pass with
        // "sets_purchable", and courses with a discussion always pass. A null item passes none of
        // these checks.
        boolean isLesson = item != null && item.has("input_type_lesson");

        if (isLesson && sets.has("lessons_purchable"))
            return true;
        else
            return ((item != null && item.has("input_type_set")) && sets.has("sets_purchable")) ||
                    isCourseWithDiscussion(item);
    }

    // An item is open for the root user, its writer, when it is free, or when its code,
    // category or discussion is among the unlocked codes.
    @Override
    public final boolean isUnlocked(JSONObject item) {
        if (item == null)
            return false;
        if (RaldaLiaApp.profileModel.isRoot() || isWriter(null, item))
            return true;
        String price = getString2("price", item);
        // A missing price counts as free, and so does one that parses to zero or less.
        if (price == null)
            return true;
        if (StringUtils.parseLong(price) <= 0L)
            return true;
        String cid = getCode(item);
        String discussion = getDiscussion(item);
        String category = getString2("category", item);
        // The unlocked codes come from jsonData, and each one is compared with the item's code,
        // category and discussion.
        String[] codes = JsonUtils.toStringArray(jsonData);
        if (codes != null) {
            for (String code : codes) {
                if (cid != null && code.equals(cid))
                    return true;
                if (category != null && code.equals(category))
                    return true;
                if (discussion != null && code.equals(discussion))
                    return true;
            }
        }
        if (StringUtils.parseLong(price) >= 1L)
            return false;
        if (category != null && discussion != null && !discussion.equals(category))
            return isUnlocked(getItem(discussion));
        return false;
    }

    @Override
    public String getStoragePrefix() {
        String appKey = RaldaLiaApp.appKey;
        return "lms";
    }

    @Override
    public final boolean applyItem(JSONObject data) {
        // Order matters: each subject tree is written to its file before reloading, so the reload
        // finds the file and parses it instead of downloading. The key is then removed so
        // saveItemsFromKeys sees only the four item arrays.
        applySettings(data);
        JSONObject cs = JsonUtils.getObject("class_subjects", data);
        if (cs != null) {
            String dat = cs.toString();
            RaldaLiaApp.storage.writeTextFile(RaldaLiaApp.storage.storageDir + "/classes_subjects.xml", dat);
            loadClassSubjects();
            data.remove("class_subjects");
        }
        cs = JsonUtils.getObject("course_subjects", data);
        if (cs != null) {
            String dat = cs.toString();
            RaldaLiaApp.storage.writeTextFile(RaldaLiaApp.storage.storageDir + "/courses_subjects.xml", dat);
            loadCourseSubjects();
            data.remove("course_subjects");
        }
        return saveItemsFromKeys(data, new String[]{"classes", "courses", "sets", "lessons"}, null);
    }

    @Override
    public final void onDataReady() {
        // The subject trees load before the database opens. "questions" always gets
        // ItemDatabase.columns, and "_Items" is ensured only when it is not already the default
        // table name.
        loadClassSubjects();
        loadCourseSubjects();
        openDatabase();
        database.ensureTable("questions", ItemDatabase.columns);
        if (!"_Items".equals(database.tableName))
            database.ensureTable("_Items", null);
    }

    @Override
    public final String getBroadcastAction() {
        // Must match the filter of LmsRouterActivity.SyncedReceiver, which refreshes the screen on
        // this action.
        return "raldalia.Lms.synced";
    }

    public final JSONObject[] getLessons(String cid) {
        if (cid == null)
            return null;
        // The course code is expanded to its template codes, and lessons whose discussion is one
        // of them are returned; a null cid returns null before any query.
        String cids = buildTemplateCodes(cid);
        return database.listItems(database.discussionInWhere(cids) + " AND " + database.contentLike("input_type_lesson"));
    }

    public final JSONObject[] getSets(String cid) {
        if (cid == null)
            return null;
        String cids = buildTemplateCodes(cid);
        // Sets must also have their own _category among the same template codes, not only their
        // discussion.
        StringBuilder whereBuilder = new StringBuilder(database.discussionInWhere(cids) + " AND " + database.inWhere("_category", cids));
        whereBuilder.append(" AND ").append(database.contentLike("input_type_set"));
        return database.listItems(whereBuilder.toString());
    }

    public final JSONObject[] getSetsForCourse(String ccode,String discussion) {
        if (ccode == null) {
            return null;
        }
        String  extra = "";
        // The discussion filter is added only when a discussion is given; the category must always
        // equal ccode.
        if (discussion!=null)
        {
            String cids= buildTemplateCodes(discussion);
            extra=database.discussionInWhere(cids) + " AND ";
        }
        StringBuilder whereBuilder=new StringBuilder(extra);
        whereBuilder.append(database.categoryWhere(ccode)).append(" AND ").append(database.contentLike("input_type_set"));
        return database.listItems(whereBuilder.toString());
    }

    public final int countLessons(String cid) {
        String cids= buildTemplateCodes(cid);
        StringBuilder whereBuilder=new StringBuilder(database.discussionInWhere(cids));
        whereBuilder.append(" OR ").append(database.categoryWhere(cid));
        // The parentheses keep the content filter on both alternatives. SQL binds AND tighter than
        // OR, so without them "disc OR cat AND content" would count every item in the discussion,
        // lessons or not.
        whereBuilder.insert(0, "(").append(")");
        whereBuilder.append(" AND ").append(database.contentLike("input_type_lesson"));
        return database.count("_Items", "_code", whereBuilder.toString());
    }

    public final int countSets(String cid) {
        String cids= buildTemplateCodes(cid);
        // Same shape as countLessons, filtering on "input_type_set" instead.
        StringBuilder whereBuilder=new StringBuilder(database.discussionInWhere(cids));
        whereBuilder.append(" OR ").append(database.categoryWhere(cid));
        whereBuilder.insert(0, "(").append(")");
        whereBuilder.append(" AND ").append(database.contentLike("input_type_set"));
        return database.count("_Items", "_code", whereBuilder.toString());
    }

    public final String getCourseSubjectsData() {
        // Null until loadCourseSubjects has found the file or the download has stored it.
        return getStringValue("course_subjects");
    }
}
