/*
 * Builds a lesson-creation form on top of SendPostFragment. onLayoutInflated fills parentsTree
 * with a placeholder plus every set of courseId and its descendants, shows the labels in a spinner
 * and preselects the row for selectedParentKey. On save, LessonSendClickListener takes the payload
 * from whichever sub-editor frame is visible, adds the shared reply, title, price and tags fields,
 * maps the chosen label back to a set code and posts the form to tutors/lessons/new.
 * LessonInsertCallback stores the returned lesson in the session database, broadcasts a refresh
 * and closes the form. courseId and selectedParentKey are read in onLayoutInflated, so assign them
 * before the layout is inflated.
 */
package app.lms;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.galveren.ScheduledPostEditor;
import app.galveren.SendPostFragment;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Form for creating a new lesson under a chosen parent set.
 */
public class LessonSendFragment extends SendPostFragment {
    public static final int latest;
    public EditText codeInput;
    /**
     * Course whose sets fill the parent list; it is also sent as the "course" form field on save.
     */
    public String courseId;
    /**
     * Holds set code to display label, plus the placeholder under "NON". The spinner rows are
     * its values, and the click handler matches the selected row against its values.
     */
    public JSONObject parentsTree;
    public Spinner parentSpinner;
    /**
     * Set code to preselect in the spinner; it is matched through its label in parentsTree, not
     * compared with rows directly.
     */
    public String selectedParentKey;

    @Override // app.galveren.SendPostFragment
    public void onLayoutInflated() {
        this.codeInput = (EditText) findViewByIdCompat(R.id.EdtxtNewLessonCode);
        this.parentSpinner = (Spinner) findViewByIdCompat(R.id.LstViewViewSets);
        // The listener reads parentsTree and the spinner only when clicked, so wiring it before
        // they are filled below is fine.
        Button saveButton = (Button) findViewByIdCompat(R.id.BtbSendLessonSave);
        saveButton.setOnClickListener(new LessonSendClickListener());
        // The placeholder entry goes in first, so with no sets the spinner still shows one row.
        this.parentsTree = new JSONObject();
        String nonLabel = BaseApplication.getStringOrEmpty(R.string.messenger_select_parent_collection);
        this.parentsTree = JsonUtils.put(this.parentsTree, "NON", nonLabel);
        // Each set returned for courseId starts a walk at depth 0, and appendParentEntries adds
        // its descendants; a null result leaves only the placeholder.
        JSONObject[] sets = RaldaLiaApp.searchModel.getSets(this.courseId);
        if (sets != null) {
            int size = sets.length;
            for (int i = 0; i < size; i++) {
                JSONObject set = sets[i];
                this.parentsTree = appendParentEntries(set, this.parentsTree, 0);
            }
        }
        // The spinner rows are the labels alone; codes stay in parentsTree and are recovered by
        // label on save.
        String[] parentsNames = JsonUtils.getValues(this.parentsTree);
        FragmentActivity ctx = getHostActivity();
        ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.fallon_adaptor_pattern_item, R.id.TxtListViewItem, parentsNames);
        this.parentSpinner.setAdapter(adapter);
        // Posted to the view's message queue so it runs after this method and the rest of
        // inflation finish; the label stored for selectedParentKey is compared with every row and
        // each equal row is selected. With no match the spinner keeps its default first row.
        this.parentSpinner.post(new Runnable() {
            public final void run() {
                JSONObject parentsTree = LessonSendFragment.this.parentsTree;
                String postParent = JsonUtils.optString(LessonSendFragment.this.selectedParentKey, parentsTree);
                Adapter minAbo = LessonSendFragment.this.parentSpinner.getAdapter();
                for (int i = 0; i <= minAbo.getCount() - 1; i = i + 1) {
                    String key = (String) minAbo.getItem(i);
                    if (key != null) {
                        if (key.equals(postParent)) {
                            LessonSendFragment.this.parentSpinner.setSelection(i);
                        }
                    }
                }
            }
        });
        super.onLayoutInflated();
    }

    /**
     * Adds the set and its child sets, prefixing each label with one dash per level of depth.
     */
    public final JSONObject appendParentEntries(JSONObject parent, JSONObject parentList, int depth) {
        // A set lacking a code or a heading is skipped together with all of its children.
        String key = DownloadItemBase.getCode(parent);
        String label = DownloadItemBase.getHeading(parent);
        if (key != null && label != null) {
            // Example: depth 2 with heading "Algebra" gives "--Algebra".
            for (int ii = 0; ii < depth; ii++) {
                label = ViewUtils.concatTwo("-", label);
            }
            // The click handler maps a label back to the first code whose label equals it, so a
            // repeated label gets "_" and a number from StringUtils.randomInRange(1, 5) appended,
            // for instance "-Algebra_3".
            if (Arrays.asList(JsonUtils.getValues(parentList)).contains(label)) {
                label = ViewUtils.newBuilderWith(label, "_").append(StringUtils.randomInRange(1, 5)).toString();
            }
            // Entries are keyed by set code, so a code met twice keeps the label written last.
            // The duplicate check above compares against labels already listed, not codes.
            parentList = JsonUtils.put(parentList, key, label);
            // Children are looked up by this set's code and its discussion value; a null result
            // ends the walk here, while an empty array adds nothing. Each level down adds one
            // dash.
            JSONObject[] children = RaldaLiaApp.searchModel.getSetsForCourse(key, DownloadItemBase.getDiscussion(parent));
            if (children == null) {
                return parentList;
            }
            for (JSONObject child : children) {
                parentList = appendParentEntries(child, parentList, depth + 1);
            }
        }
        return parentList;
    }

    @Override // app.galveren.SendPostFragment
    public int getLayoutId() {
        return R.layout.fallon_com_lms_fragment_tutors_lesson_send;
    }

    @Override // app.galveren.SendPostFragment
    public String getKeyPrefix() {
        // The click handler assigns this same string to the sub-editor's itemKeyPrefix.
        return "new-lesson";
    }

    /**
     * Builds and sends the lesson request; it stops without a message when the sub-editor returns
     * no payload, and with a toast when no parent row matches.
     */
    public final class LessonSendClickListener implements View.OnClickListener {

        public void onClick(View view) {
            ScheduledPostEditor targetFragment;
            // Frames are checked in a fixed order (exam, question, poll); when none is visible the
            // message editor is used. Each editor is found by its tag in fragmentHost.
            if (LessonSendFragment.this.examFrame.getVisibility() == View.VISIBLE) {
                targetFragment = (ScheduledPostEditor) LessonSendFragment.this.fragmentHost.findFragmentByTag(LessonSendFragment.this.examTag);
            } else if (LessonSendFragment.this.questionTabFrame.getVisibility() == View.VISIBLE) {
                targetFragment = (ScheduledPostEditor) LessonSendFragment.this.fragmentHost.findFragmentByTag(LessonSendFragment.this.questionTag);
            } else if (LessonSendFragment.this.pollFrame.getVisibility() == View.VISIBLE) {
                targetFragment = (ScheduledPostEditor) LessonSendFragment.this.fragmentHost.findFragmentByTag(LessonSendFragment.this.pollTag);
            } else {
                targetFragment = (ScheduledPostEditor) LessonSendFragment.this.fragmentHost.findFragmentByTag(LessonSendFragment.this.messageTag);
            }
            // Assigned before createPayload and bracketKey run on the editor.
            targetFragment.itemKeyPrefix = "new-lesson";
            JSONObject searchKey = targetFragment.createPayload();
            if (searchKey != null) {
                // Optional fields are added only when non-empty, each under the editor's
                // bracketKey; price goes in as a Long, e.g. "1500" becomes 1500.
                String replyTo = LessonSendFragment.this.replyToInput.getText().toString();
                if (replyTo.length() >= 1) {
                    searchKey = JsonUtils.put(searchKey, targetFragment.bracketKey("replay"), replyTo);
                }
                String title = LessonSendFragment.this.postTitleInput.getText().toString();
                if (title.length() >= 1) {
                    searchKey = JsonUtils.put(searchKey, targetFragment.bracketKey("title"), title);
                }
                String price = LessonSendFragment.this.priceInput.getText().toString();
                if (price.length() >= 1) {
                    searchKey = JsonUtils.put(searchKey, targetFragment.bracketKey("price"), Long.valueOf(price));
                }
                String tags = LessonSendFragment.this.tagsInput.getText().toString();
                if (tags.length() >= 1) {
                    searchKey = JsonUtils.put(searchKey, targetFragment.bracketKey("tags"), tags);
                }
            } else {
                searchKey = null;
            }
            if (searchKey == null) {
                return;
            }
            // Index 0 is sent as form data and index 1 as the request's JSON params.
            JSONObject[] splitedSearch = DownloadItemBase.splitPosterFiles(searchKey);
            JSONObject setMeta = splitedSearch[0];
            JSONObject setFiles = splitedSearch[1];
            // Matching walks the parentsTree keys and stops at the first one whose label equals
            // the selected row. The placeholder is not skipped, so choosing it sends "NON" as the
            // parent.
            CharSequence selectList = LessonSendFragment.this.parentSpinner.getSelectedItem().toString();
            Iterator keyIterator = JsonUtils.keysList(LessonSendFragment.this.parentsTree).iterator();
            while (true) {
                if (!keyIterator.hasNext()) {
                    break;
                }
                String parentKey = (String) keyIterator.next();
                String parentString = JsonUtils.optString(parentKey, LessonSendFragment.this.parentsTree);
                if (parentString != null) {
                    if (parentString.equals(selectList)) {
                        setMeta = JsonUtils.put(setMeta, LessonSendFragment.this.buildKey("parent"), parentKey);
                        break;
                    }
                }
            }
            // Reached only when no label in parentsTree equals the selected row.
            if (!setMeta.has(LessonSendFragment.this.buildKey("parent"))) {
                BaseApplication.showResourceToast(R.string.messenger_parent_not_selected);
                return;
            }
            setMeta = JsonUtils.put(setMeta, LessonSendFragment.this.buildKey("course"), LessonSendFragment.this.courseId);
            // The typed code is sent only when it has 10 or more characters; a 9-character code is
            // dropped and the request goes without one.
            if (LessonSendFragment.this.codeInput.getText().toString().length() >= 10) {
                setMeta = JsonUtils.put(setMeta, LessonSendFragment.this.buildKey("code"), LessonSendFragment.this.codeInput.getText().toString());
            }
            RaldaLiaApp.fileModel.getClass();
            String url = LmsRequests.buildJsonUrl(new StringBuilder("tutors/lessons/new").append("").toString());
            // The dialog is handed to the task rather than shown here, and the task receives the
            // URL through execute.
            LoadingDialog progressDialog = UiHelper.createMessageDialog(R.string.lms_sending_lesson, LessonSendFragment.this.getHostActivity());
            RequestTask postTask = ApiClientBase.createTaskWithCallbackMode2(new LessonInsertCallback(LessonSendFragment.this.getHostActivity()));
            postTask.setFormData(setMeta);
            postTask.setJsonParams(setFiles);
            postTask.progressDialog = progressDialog;
            postTask.execute(new String[]{url});
        }

        public LessonSendClickListener() {
        }

        public final class LessonInsertCallback extends ContextCallback {

            public void onText(String outStr) {
                // Success needs an "insert" object in the response; a body that fails to parse or
                // lacks it shows the error toast and leaves the form open.
                JSONObject responseObj = ApiClientBase.parseJsonObject(outStr);
                JSONObject saved = JsonUtils.getResultObject("insert", responseObj);
                if (saved == null) {
                    BaseApplication.showResourceToast(R.string.lms_error_sending_lesson);
                } else {
                    // The lesson is stored locally before the refresh broadcast goes out, then
                    // onBackPressed leaves the form.
                    LessonSendFragment.this.getProgressController().getSession().database.insertItem(saved);
                    LessonSendFragment.this.getProgressController().sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
                    LessonSendFragment.this.getProgressController().onBackPressed();
                }
            }

            public void onBytes(byte[] outBytes) {
            }

            public LessonInsertCallback(FragmentActivity context) {
                super(context);
            }
        }
    }

    static {
        latest = 0;
    }
}
