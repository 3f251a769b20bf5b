/*
 * Set-editing form for the set held in data. onLayoutInflated builds the same parent spinner as
 * the creation form, preselects the row for selectedParentKey and prefills number, title, about,
 * price and tags from data. SetEditClickListener requires data to have a code and sends that code
 * with course, parent and the edited fields to the "edit" season URL. SetUpdateCallback then saves
 * the returned set to the session database, broadcasts a refresh and closes the form. courseId,
 * selectedParentKey and data are all read during onLayoutInflated.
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
import app.sida.ui.ItemDatabase;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Form for editing an existing set.
 */
public class SetEditFragment extends PosterFragment {
    public EditText descriptionInput;
    public Spinner parentSpinner;
    public EditText priceInput;
    public EditText numberInput;
    public JSONObject parentsTree;
    public EditText tagsInput;
    public EditText titleInput;
    /**
     * Sent as "course", and also as the parent when no real set is picked.
     */
    public String courseId;
    /**
     * Code of the set's current parent; used only to preselect its label in the spinner.
     */
    public String selectedParentKey;

    @Override // app.galveren.SendPostFragment
    public void onLayoutInflated() {
        this.parentSpinner = (Spinner) findViewByIdCompat(R.id.SpnSendSetParentSelector);
        this.parentsTree = new JSONObject();
        // The placeholder is stored under "NON", which the click handler never sends as a parent.
        this.parentsTree = JsonUtils.put(this.parentsTree, "NON", BaseApplication.getStringOrEmpty(R.string.messenger_select_parent_collection));
        JSONObject[] sets = RaldaLiaApp.searchModel.getSets(this.courseId);
        if (sets != null) {
            for (JSONObject set : sets) {
                // Each set returned for courseId goes through addTreeParams at depth 0, and the
                // returned map replaces parentsTree.
                this.parentsTree = addTreeParams(set, this.parentsTree, 0);
            }
        }
        String[] parentsNames = JsonUtils.getValues(this.parentsTree);
        FragmentActivity ctx = getHostActivity();
        ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.fallon_adaptor_pattern_item, R.id.TxtListViewItem, parentsNames);
        this.parentSpinner.setAdapter(adapter);
        // Posted so it runs after the adapter is set; each row equal to the label of
        // selectedParentKey is selected, and with no match the default first row stays.
        this.parentSpinner.post(new Runnable() {
            public final void run() {
                JSONObject parentsTree = SetEditFragment.this.parentsTree;
                String postParent = JsonUtils.optString(SetEditFragment.this.selectedParentKey, parentsTree);
                Adapter minAbo = SetEditFragment.this.parentSpinner.getAdapter();
                for (int i = 0; i <= minAbo.getCount() - 1; i++) {
                    String key = (String) minAbo.getItem(i);
                    if (key != null && key.equals(postParent)) {
                        SetEditFragment.this.parentSpinner.setSelection(i);
                    }
                }
            }
        });
        this.numberInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetNumber);
        // Each input is filled only when data has a value for it; a missing key leaves the input
        // as inflated. The price is read from "uprice", the same key sent on save.
        String number = DownloadItemBase.getString2("number", this.data);
        if (number != null) {
            this.numberInput.setText(number);
        }
        this.posterButton = (Button) findViewByIdCompat(R.id.BtnSendSetSelectPoster);
        this.posterView = (ImageView) findViewByIdCompat(R.id.ImgSendSetPosterView);
        this.titleInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetTitle);
        // The title comes through getTitle rather than getString2.
        String title = DownloadItemBase.getTitle(this.data);
        if (title != null) {
            this.titleInput.setText(title);
        }
        this.descriptionInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetDescribtion);
        String about = DownloadItemBase.getString2("about", this.data);
        if (about != null) {
            this.descriptionInput.setText(about);
        }
        this.priceInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetPrice);
        String price = DownloadItemBase.getString2("uprice", this.data);
        if (price != null) {
            this.priceInput.setText(price);
        }
        this.tagsInput = (EditText) findViewByIdCompat(R.id.EtxtSendSetTags);
        String tags = DownloadItemBase.getString2("tags", this.data);
        if (tags != null) {
            this.tagsInput.setText(tags);
        }
        Button button = (Button) findViewByIdCompat(R.id.BtnSendSet);
        button.setOnClickListener(new SetEditClickListener());
        super.onLayoutInflated();
    }

    @Override // app.galveren.SendPostFragment
    public int getLayoutId() {
        return R.layout.fallon_com_lms_fragment_tutors_set_send;
    }

    @Override // app.galveren.SendPostFragment
    public String getKeyPrefix() {
        // This prefix differs from the creation form's "new-season".
        return "edit-season";
    }

    public final class SetEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String key;
            JSONObject formMap = new JSONObject();
            String code = DownloadItemBase.getCode(SetEditFragment.this.data);
            JSONObject dataObj;
            // The set's own code is required; without it nothing is built and the "fill all forms"
            // toast appears.
            if (code != null) {
                formMap = JsonUtils.put(formMap, buildKey("code"), code);
                formMap = JsonUtils.put(formMap, buildKey("course"), SetEditFragment.this.courseId);
                CharSequence selectedParent = SetEditFragment.this.parentSpinner.getSelectedItem().toString();
                // The first key whose label equals the selected row becomes the parent; "NON" is
                // passed over, so choosing the placeholder leaves no parent here.
                Iterator keyIterator = JsonUtils.keysList(SetEditFragment.this.parentsTree).iterator();
                while (true) {
                    if (!keyIterator.hasNext()) {
                        break;
                    }
                    key = (String) keyIterator.next();
                    String parentString = JsonUtils.optString(key, SetEditFragment.this.parentsTree);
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
                    formMap = JsonUtils.put(formMap, buildKey("parent"), SetEditFragment.this.courseId);
                }
                // An empty number is left out; text like "3b" throws NumberFormatException, shows
                // the toast and cancels the request.
                String number = SetEditFragment.this.numberInput.getText().toString();
                if (number.length() >= 1) {
                    try {
                        formMap = JsonUtils.put(formMap, buildKey("number"), Integer.valueOf(number));
                    } catch (NumberFormatException e) {
                        BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
                        return;
                    }
                }
                // The poster key is added only when the view is visible and has a tag.
                if (SetEditFragment.this.posterView.getVisibility() == View.VISIBLE && SetEditFragment.this.posterView.getTag() != null) {
                    key = SetEditFragment.this.posterView.getTag().toString();
                    formMap = JsonUtils.put(formMap, getPosterKey(), key);
                }
                // Title and about are always sent, so clearing a field sends an empty string.
                String title = SetEditFragment.this.titleInput.getText().toString();
                formMap = JsonUtils.put(formMap, buildKey("title"), title);
                String about = SetEditFragment.this.descriptionInput.getText().toString();
                formMap = JsonUtils.put(formMap, buildKey("about"), about);
                String price = SetEditFragment.this.priceInput.getText().toString();
                // Price goes as an Integer under "uprice"; "12000" becomes 12000, while
                // non-integer text aborts with the toast.
                if (price.length() >= 1) {
                    try {
                        formMap = JsonUtils.put(formMap, buildKey("uprice"), Integer.valueOf(price));
                    } catch (NumberFormatException e) {
                        BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
                        return;
                    }
                }
                String tags = SetEditFragment.this.tagsInput.getText().toString();
                // Tags are always sent, even when empty.
                dataObj = JsonUtils.put(formMap, buildKey("tags"), tags);
            } else {
                dataObj = null;
            }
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
            String url = LmsRequests.seasonUrl("edit");
            LoadingDialog progressDialog = UiHelper.createMessageDialog(R.string.lms_editing_set, SetEditFragment.this.getHostActivity());
            RequestTask task = ApiClientBase.createTaskWithCallbackMode2(new SetUpdateCallback(SetEditFragment.this.getHostActivity()));
            task.setFormData(plainData);
            task.setJsonParams(filesData);
            task.progressDialog = progressDialog;
            task.execute(new String[]{url});
        }

        public SetEditClickListener() {
        }

        public final class SetUpdateCallback extends ContextCallback {

            public void onText(String outStr) {
                // Success needs an "update" object that carries a code; otherwise the error toast
                // shows and the form stays open.
                JSONObject originalSet = ApiClientBase.parseJsonObject(outStr);
                JSONObject saved = JsonUtils.getResultObject("update", originalSet);
                String code = DownloadItemBase.getCode(saved);
                if (saved == null || code == null) {
                    BaseApplication.showResourceToast(R.string.lms_error_editing_set);
                    return;
                }
                SetEditFragment.this.getProgressController().getSession().database.getClass();
                ItemDatabase.codeWhere(code);
                // The returned set is saved with a null first argument, then the refresh is
                // broadcast and onBackPressed closes the form.
                SetEditFragment.this.getProgressController().getSession().database.saveItem(null, saved);
                SetEditFragment.this.getProgressController().sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
                SetEditFragment.this.getProgressController().onBackPressed();
            }

            public void onBytes(byte[] outBytes) {
            }

            public SetUpdateCallback(FragmentActivity context) {
                super(context);
            }
        }
    }
}
