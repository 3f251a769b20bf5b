/*
 * Set-creation form. onLayoutInflated fills parentsTree with a placeholder and the course's sets
 * through addTreeParams, lists the labels in a spinner, preselects the row for selectedParentKey
 * and binds the set inputs. NewSetClickListener collects course, parent, number, poster, title,
 * about, price and tags into one form map, splits poster files from the plain fields and posts
 * both to the "new" season URL. SetInsertCallback stores the created set in the session database,
 * broadcasts a refresh and closes the form. courseId and selectedParentKey are read during
 * onLayoutInflated.
 */
package app.lms;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Form for creating a new set.
 */
public class NewSetFragment extends PosterFragment {
    public EditText descriptionInput;
    public Spinner parentSpinner;
    public EditText priceInput;
    public EditText numberInput;
    public JSONObject parentsTree;
    public EditText tagsInput;
    public EditText titleInput;
    /**
     * Course whose sets fill the parent list; it is sent as "course", and also as the parent when
     * no real set is chosen.
     */
    public String courseId;
    public String selectedParentKey;

    @Override // app.galveren.SendPostFragment
    public void onLayoutInflated() {
        this.parentSpinner = (Spinner) findViewByIdCompat(R.id.SpnSendSetParentSelector);
        this.parentsTree = new JSONObject();
        // The placeholder is stored under "NON", a key the click handler never sends as a parent.
        this.parentsTree = JsonUtils.put(this.parentsTree, "NON", BaseApplication.getStringOrEmpty(R.string.messenger_select_parent_collection));
        // Each set returned for courseId is passed to addTreeParams at depth 0, and the returned
        // map replaces parentsTree.
        JSONObject[] sets = RaldaLiaApp.searchModel.getSets(this.courseId);
        if (sets != null) {
            for (JSONObject set : sets) {
                this.parentsTree = addTreeParams(set, this.parentsTree, 0);
            }
        }
        String[] parentsNames = JsonUtils.getValues(this.parentsTree);
        FragmentActivity ctx = getHostActivity();
        ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.fallon_adaptor_pattern_item, R.id.TxtListViewItem, parentsNames);
        this.parentSpinner.setAdapter(adapter);
        // Posted so it runs after the adapter is set; the label stored for selectedParentKey is
        // compared with each row and any equal row is selected. With no match the spinner stays on
        // its default first row.
        this.parentSpinner.post(new Runnable() {
            public final void run() {
                JSONObject parentsTree = NewSetFragment.this.parentsTree;
                String postParent = JsonUtils.optString(NewSetFragment.this.selectedParentKey, parentsTree);
                Adapter minAbo = NewSetFragment.this.parentSpinner.getAdapter();
                for (int i = 0; i <= minAbo.getCount() - 1; i++) {
                    String key = (String) minAbo.getItem(i);
                    if (key != null && key.equals(postParent)) {
                        NewSetFragment.this.parentSpinner.setSelection(i);
                    }
                }
            }
        });
        this.numberInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetNumber);
        // posterButton and posterView are fields of the base class; the click handler reads
        // posterView's visibility and tag.
        this.posterButton = (Button) findViewByIdCompat(R.id.BtnSendSetSelectPoster);
        this.posterView = (ImageView) findViewByIdCompat(R.id.ImgSendSetPosterView);
        this.titleInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetTitle);
        this.descriptionInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetDescribtion);
        this.priceInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetPrice);
        this.tagsInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetTags);
        Button button = (Button) findViewByIdCompat(R.id.BtnSendSet);
        button.setOnClickListener(new NewSetClickListener());
        super.onLayoutInflated();
    }

    @Override // app.galveren.SendPostFragment
    public int getLayoutId() {
        return R.layout.fallon_com_lms_fragment_tutors_set_send;
    }

    @Override // app.galveren.SendPostFragment
    public String getKeyPrefix() {
        return "new-season";
    }

    public final class NewSetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String key;
            // Course goes in first; every later field is added to the same map through
            // JsonUtils.put.
            JSONObject formMap = JsonUtils.put(new JSONObject(), buildKey("course"), NewSetFragment.this.courseId);
            CharSequence selectedParent = NewSetFragment.this.parentSpinner.getSelectedItem().toString();
            // The first parentsTree key whose label equals the selected row wins, but "NON" is
            // passed over, so choosing the placeholder ends the loop with no parent set.
            Iterator keyIterator = JsonUtils.keysList(NewSetFragment.this.parentsTree).iterator();
            while (true) {
                if (!keyIterator.hasNext()) {
                    break;
                }
                key = (String) keyIterator.next();
                String parentString = JsonUtils.optString(key, NewSetFragment.this.parentsTree);
                if (parentString != null) {
                    if (parentString.equals(selectedParent)) {
                        if (!key.equals("NON")) {
                            formMap = JsonUtils.put(formMap, buildKey("parent"), key);
                            break;
                        }
                    }
                }
            }
            // When the placeholder is chosen or no label matches, the course id is sent as the
            // parent.
            if (!formMap.has(buildKey("parent"))) {
                formMap = JsonUtils.put(formMap, buildKey("parent"), NewSetFragment.this.courseId);
            }
            // An empty number is left out; a non-numeric one such as "2a" throws
            // NumberFormatException, shows the toast and sends nothing.
            String number = NewSetFragment.this.numberInput.getText().toString();
            if (number.length() >= 1) {
                try {
                    formMap = JsonUtils.put(formMap, buildKey("number"), Integer.valueOf(number));
                } catch (NumberFormatException e) {
                    BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
                    return;
                }
            }
            // The poster goes only when the view is visible and carries a tag; the tag's string
            // form is stored under getPosterKey().
            if (NewSetFragment.this.posterView.getVisibility() == View.VISIBLE && NewSetFragment.this.posterView.getTag() != null) {
                key = NewSetFragment.this.posterView.getTag().toString();
                formMap = JsonUtils.put(formMap, getPosterKey(), key);
            }
            // Title and about are always sent, even when empty.
            String title = NewSetFragment.this.titleInput.getText().toString();
            formMap = JsonUtils.put(formMap, buildKey("title"), title);
            String about = NewSetFragment.this.descriptionInput.getText().toString();
            formMap = JsonUtils.put(formMap, buildKey("about"), about);
            String price = NewSetFragment.this.priceInput.getText().toString();
            // Price is sent as an Integer under "uprice"; "25000" becomes 25000, while "25.5"
            // fails and aborts with the same toast.
            if (price.length() >= 1) {
                try {
                    formMap = JsonUtils.put(formMap, buildKey("uprice"), Integer.valueOf(price));
                } catch (NumberFormatException e) {
                    BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
                    return;
                }
            }
            String tags = NewSetFragment.this.tagsInput.getText().toString();
            JSONObject dataObj = JsonUtils.put(formMap, buildKey("tags"), tags);
            // A null result from the final put is treated as an incomplete form.
            if (dataObj == null) {
                BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
                return;
            }
            // Index 0 holds the plain fields sent as form data, and index 1 is sent as JSON
            // params.
            JSONObject[] swapped = DownloadItemBase.splitPosterFiles(dataObj);
            JSONObject plainData = swapped[0];
            JSONObject filesData = swapped[1];
            RaldaLiaApp.fileModel.getClass();
            String url = LmsRequests.seasonUrl("new");
            // The dialog is handed to the task, which runs against the URL passed to execute.
            LoadingDialog progressDialog = UiHelper.createMessageDialog(R.string.lms_sending_set, NewSetFragment.this.getHostActivity());
            RequestTask task = ApiClientBase.createTaskWithCallbackMode2(new SetInsertCallback(NewSetFragment.this.getHostActivity()));
            task.setFormData(plainData);
            task.setJsonParams(filesData);
            task.progressDialog = progressDialog;
            task.execute(new String[]{url});
        }

        public NewSetClickListener() {
        }

        public final class SetInsertCallback extends ContextCallback {

            public void onText(String outStr) {
                // Success needs an "insert" object; a body that fails to parse or lacks it shows
                // the error toast and leaves the form open.
                JSONObject responseObj = ApiClientBase.parseJsonObject(outStr);
                JSONObject saved = JsonUtils.getResultObject("insert", responseObj);
                if (saved == null) {
                    BaseApplication.showResourceToast(R.string.lms_error_sending_set);
                    return;
                }
                // The set is stored locally before the refresh broadcast goes out, then
                // onBackPressed closes the form.
                NewSetFragment.this.getProgressController().getSession().database.insertItem(saved);
                NewSetFragment.this.getProgressController().sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
                NewSetFragment.this.getProgressController().onBackPressed();
            }

            public void onBytes(byte[] outBytes) {
            }

            public SetInsertCallback(FragmentActivity context) {
                super(context);
            }
        }
    }
}
