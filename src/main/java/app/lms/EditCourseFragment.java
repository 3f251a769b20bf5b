/*
 * Lets a tutor edit an existing course. When the layout is inflated, the form is filled from the
 * course JSON in data. The subject picker dialog edits a selection of codes, and Accept commits
 * that selection to the subjects button's tag. The send button turns the fields into a prefixed
 * form and posts it to the course URL built with "edit". The picker listeners share
 * selectedSubjects and courseSubjects with the fragment, but the submit step reads only the button
 * tag, so only choices confirmed with Accept are sent. A reply holding an update object with a
 * code is saved to the session database, a refresh broadcast goes out and the screen goes back;
 * any other reply shows an error toast.
 */
package app.lms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import app.json.JsonUtils;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public class EditCourseFragment extends PosterFragment
{

    public Button subjectsButton;
    public EditText tutorNameInput;

    public EditText titleInput;
    public EditText describtionInput;
    public Switch sellLessonsSwitch;
    public Switch sellSetsSwitch;
    public EditText priceInput;
    public EditText centOffInput;
    public EditText tagsInput;

    @Override
    public final void onLayoutInflated()
    {
        subjectsButton = (Button) findViewByIdCompat(R.id.BtnSendCourseSelectSubjects);

        subjectsButton.setOnClickListener(new EditSubjectsClickListener(this));


        // Loads the subjects the picker can offer. Their keys are the codes that the course's
        // saved subjects are checked against below.
        LmsSyncHandler availableValues = RaldaLiaApp.searchModel;
        availableValues.loadCourseSubjects();
        this.courseSubjects = availableValues.courseSubjects;

        // The subjects already on the course. When data has no subjects object, or no subject list
        // is loaded, the button gets no tag and the picker starts from an empty selection.
        this.selectedSubjects = JsonUtils.getJsonObject("subjects", data);
        if (this.selectedSubjects != null && this.courseSubjects != null)
        {
            // The keys are taken into an array before the loop, so removing entries inside the
            // loop does not disturb the iteration.
            String[] selectedCodes = JsonUtils.getKeys(this.selectedSubjects);
            if (selectedCodes != null)
            {
                // filter the not available subjects
                for (String code : selectedCodes)
                {
                    // A saved code that the subject list no longer has is dropped. For example,
                    // saved codes "3" and "9" with only "3" available leaves just "3".
                    if (!this.courseSubjects.has(code))
                    {
                        this.selectedSubjects.remove(code);
                    }
                }
            }
            // The filtered selection goes on the button's tag, which is where the picker and the
            // submit step read it back from.
            this.subjectsButton.setTag(this.selectedSubjects);
        }


        this.tutorNameInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseTutorName);

        // Each text field is filled only when the course data has that value; otherwise the field
        // keeps the layout's text.
        String tutor = DownloadItemBase.getString2("tutor", this.data);
        if (tutor != null)
        {
            this.tutorNameInput.setText(tutor);
        }

        this.posterButton = (Button) findViewByIdCompat(R.id.BtnSendCourseSelectPoster);
        this.posterView = (ImageView) findViewByIdCompat(R.id.ImgSendCoursePosterView);

        this.titleInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseTitle);
        String title = DownloadItemBase.getTitle(this.data);
        if (title != null)
        {
            this.titleInput.setText(title);
        }

        this.describtionInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseDescribtion);
        String about = DownloadItemBase.getString2("about", this.data);
        if (about != null)
        {
            this.describtionInput.setText(about);
        }

        this.sellLessonsSwitch = (Switch) findViewByIdCompat(R.id.SwtchSendCourseSellLessons);
        String lessonPurchasableString = JsonUtils.getStringValue("lessons_purchable", this.data);
        // A value of 1 or more turns the switch on; anything lower leaves the switch as the layout
        // set it.
        int lessonPurchasable = StringUtils.toInt(lessonPurchasableString);
        if (lessonPurchasable >= 1)
        {
            this.sellLessonsSwitch.setChecked(true);
        }

        this.sellSetsSwitch = (Switch) findViewByIdCompat(R.id.SwtchSendCourseSellSets);
        String setPurchasableString = JsonUtils.getStringValue("sets_purchable", this.data);
        int setPurchasable = StringUtils.toInt(setPurchasableString);
        if (setPurchasable >= 1)
        {
            this.sellSetsSwitch.setChecked(true);
        }

        this.priceInput = (EditText) findViewByIdCompat(R.id.EtxtSendCoursePrice);
        String price = DownloadItemBase.getString2("uprice", this.data);
        if (price != null)
        {
            // Passing the value through Integer.valueOf shows it without leading zeros, e.g.
            // "0150" is shown as "150".
            this.priceInput.setText("" + Integer.valueOf(price));
        }

        this.centOffInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseCentOff);
        String centOff = DownloadItemBase.getString2("off_cent", this.data);
        if (centOff != null)
        {
            this.centOffInput.setText("" + Integer.valueOf(centOff));
        }

        this.tagsInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseTags);
        String tags = DownloadItemBase.getString2("tags", this.data);
        if (tags != null)
        {
            this.tagsInput.setText(tags);
        }

        Button sendCourseBtn = (Button) findViewByIdCompat(R.id.BtnSendCourse);
        sendCourseBtn.setOnClickListener(new SubmitClickListener(this));

        // The base class setup runs last, after posterButton and posterView have been assigned.
        super.onLayoutInflated();
    }

    @Override
    public final int getLayoutId()
    {
        // This is the same layout the new-course form uses, so both fragments look up the same
        // view ids.
        return R.layout.fallon_com_lms_fragment_tutors_course_send;
    }

    @Override
    public final String getKeyPrefix()
    {
        // Marks the keys of this form as "edit-course", where the new-course form returns
        // "new-course".
        return "edit-course";
    }


    /**
     * Picked subjects keyed by code; the picker stores each one with the value 1. This holds work
     * in progress until Accept copies it onto the button tag.
     */
    public JSONObject selectedSubjects = null;
    /**
     * Available subjects as code-to-label pairs. The labels become the dialog's items, and the
     * code at the same index is what gets selected.
     */
    public JSONObject courseSubjects = null;

    private final class EditSubjectsClickListener implements View.OnClickListener
    {

        private final EditCourseFragment fragment;

        private EditSubjectsClickListener(EditCourseFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view)
        {
            // Starts from the last confirmed selection on the tag, so checks made in a dialog that
            // was closed without Accept are dropped.
            fragment.selectedSubjects = JsonUtils.toJsonObject(fragment.subjectsButton.getTag());
            if (fragment.selectedSubjects == null)
            {
                fragment.selectedSubjects = new JSONObject();
            }

            LmsSyncHandler availableValues = RaldaLiaApp.searchModel;
            // The subject list is reloaded each time the dialog opens, so the dialog shows the
            // current list.
            availableValues.loadCourseSubjects();
            fragment.courseSubjects = availableValues.courseSubjects;

            String[] allValues = JsonUtils.getValues(fragment.courseSubjects);
            if (allValues == null)
            {
                // show error
                BaseApplication.showResourceToast(R.string.lms_no_course_subject_founded);
            }
            else
            {
                // states is filled in key order, which relies on getKeys and getValues listing the
                // pairs in the same order, so that states[i] marks the item allValues[i].
                boolean[] states = new boolean[fragment.courseSubjects.length()];
                String[] allKeys = JsonUtils.getKeys(fragment.courseSubjects);
                int index = 0;
                for (String key : allKeys)
                {
                    if (fragment.selectedSubjects.has(key))
                    {
                        states[index] = true;
                    }
                    else
                    {
                        states[index] = false;
                    }
                    index++;
                }

                Context context = fragment.getContext();
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Each check goes to SubjectChoiceListener as it happens; only the Accept button
                // commits the result.
                builder.setMultiChoiceItems(allValues, states, new SubjectChoiceListener(this));
                builder.setPositiveButton(R.string.str_accept, new SubjectConfirmListener(this));
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        private final class SubjectChoiceListener implements DialogInterface.OnMultiChoiceClickListener
        {

            private final EditSubjectsClickListener listener;

            private SubjectChoiceListener(EditSubjectsClickListener listener)
            {
                this.listener = listener;
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int selectedIndex, boolean isSelected)
            {
                // Creates the selection or the subject list here only if it is missing, so a click
                // still has something to update.
                if (this.listener.fragment.selectedSubjects == null)
                {
                    this.listener.fragment.selectedSubjects = new JSONObject();
                }

                if (this.listener.fragment.courseSubjects == null)
                {
                    LmsSyncHandler availableValues = RaldaLiaApp.searchModel;
                    availableValues.loadCourseSubjects();
                    this.listener.fragment.courseSubjects = availableValues.courseSubjects;
                }

                String[] allCodes = JsonUtils.getKeys(this.listener.fragment.courseSubjects);
                String[] allSubjectValues = JsonUtils.getValues(this.listener.fragment.courseSubjects);
                if (allCodes == null || allSubjectValues == null)
                {
                    BaseApplication.showLongToast("Problem With Course Subjects");
                    return;
                }

                // A dialog index past the end of either array is refused with a toast rather than
                // read out of range.
                if (selectedIndex >= allCodes.length || selectedIndex >= allSubjectValues.length)
                {
                    BaseApplication.showLongToast("Problem With Course Subjects");
                    return;
                }

                // The clicked position is mapped back to its code by index, e.g. item 2 gives
                // allCodes[2].
                String key = allCodes[selectedIndex];
                // Only unchecking a code that is already selected removes it; every other event
                // stores the code with the value 1.
                if (this.listener.fragment.selectedSubjects.has(key) && !isSelected)
                {
                    this.listener.fragment.selectedSubjects.remove(key);
                }
                else
                {
                    this.listener.fragment.selectedSubjects = JsonUtils.putValue(this.listener.fragment.selectedSubjects,
                            key,
                            1);
                }
            }
        }

        private final class SubjectConfirmListener implements DialogInterface.OnClickListener
        {

            private final EditSubjectsClickListener listener;

            private SubjectConfirmListener(EditSubjectsClickListener listener)
            {
                this.listener = listener;
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int i)
            {
                // Commits the dialog's selection to the tag, which the submit step reads.
                this.listener.fragment.subjectsButton.setTag(this.listener.fragment.selectedSubjects);
            }
        }
    }

    private final class SubmitClickListener implements View.OnClickListener
    {

        private final EditCourseFragment fragment;

        private SubmitClickListener(EditCourseFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view)
        {

            JSONObject form = null;
            JSONObject jsonObject = new JSONObject();

            // Without a course code in data there is nothing to identify the edit, so form stays
            // null and only the fill-all-forms toast is shown.
            String courseCode = DownloadItemBase.getCode(fragment.data);
            if (courseCode != null)
            {
                form = JsonUtils.putValue(jsonObject, fragment.buildKey("code"), courseCode);

                Object subjectObject = fragment.subjectsButton.getTag();
                // At least one confirmed subject is required; a missing or empty tag also leaves
                // form null.
                if (subjectObject != null)
                {
                    JSONObject subjectsJSONObject = JsonUtils.toJsonObject(subjectObject);
                    if (subjectsJSONObject != null && subjectsJSONObject.length() != 0)
                    {
                        // update arrays codes to fit the server requirements
                        String[] allValues = JsonUtils.getKeys(subjectsJSONObject);
                        // Codes are re-keyed by position, e.g. {"5":1,"8":1} becomes
                        // {"0":"5","1":"8"}. The result is sent under the subjects key with "[]"
                        // appended.
                        int index = 0;
                        JSONObject indexedSubjects = new JSONObject();
                        for (String val : allValues)
                        {
                            indexedSubjects = JsonUtils.putValue(indexedSubjects, index + "", val);
                            index++;
                        }
                        subjectsJSONObject = indexedSubjects;

                        JSONObject withSubjects = JsonUtils.putValue(form, fragment.buildKey("subjects") + "[]", subjectsJSONObject);

                        String tutor = fragment.tutorNameInput.getText().toString();
                        JSONObject courseJson = JsonUtils.putValue(withSubjects, fragment.buildKey("tutor"), tutor);

                        // The poster path goes in only when the poster view is visible and has a
                        // path in its tag; otherwise no poster field is sent.
                        if (fragment.posterView.getVisibility() == View.VISIBLE && fragment.posterView.getTag() != null)
                        {
                            String posterPath = fragment.posterView.getTag().toString();
                            courseJson = JsonUtils.putValue(courseJson, fragment.getPosterKey(), posterPath);
                        }

                        String title = fragment.titleInput.getText().toString();
                        courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("title"), title);

                        String about = fragment.describtionInput.getText().toString();
                        courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("about"), about);

                        // The switches are sent as the strings "1" and "0", matching the test of 1
                        // or more used when the form is filled.
                        String lessonsPurchasable = fragment.sellLessonsSwitch.isChecked() ? "1" : "0";
                        courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("lessons_purchable"), lessonsPurchasable);

                        String setsPurchasable = fragment.sellSetsSwitch.isChecked() ? "1" : "0";
                        courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("sets_purchable"), setsPurchasable);

                        String sellPrice = fragment.priceInput.getText().toString();
                        // An empty price or discount field is left out of the form. Text that is
                        // not a whole number shows a toast and nothing is sent.
                        try
                        {
                        if (sellPrice.length() >= 1)
                        {
                            courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("uprice"), Integer.valueOf(sellPrice));
                        }

                        String centOff = fragment.centOffInput.getText().toString();
                        if (centOff.length() >= 1)
                        {
                            courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("off_cent"), Integer.valueOf(centOff));
                        }
                        }
                        catch (NumberFormatException e)
                        {
                            BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
                            return;
                        }

                        // The tags text is sent as typed, even when empty.
                        String tags = fragment.tagsInput.getText().toString();
                        courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("tags"), tags);

                        // form holds a request only when every check above has passed.
                        form = courseJson;
                    }
                    else
                    {
                        // show error
                        form = null;
                    }
                }
                else
                {
                    // show error
                    form = null;
                }
            }
            else
            {
                // show error
                form = null;
            }

            if (form != null)
            {
                // splitPosterFiles returns two objects: the first is sent as form data and the
                // second as JSON params of the same request.
                JSONObject[] res = DownloadItemBase.splitPosterFiles(form);
                JSONObject fileJson = res[0];
                JSONObject posterJson = res[1];

                LmsRequests tutorsRequests = RaldaLiaApp.fileModel;
                // Edits go to the course URL built with "edit"; the new-course form uses "new".
                String url = tutorsRequests.courseUrl("edit");

                LoadingDialog loadingDialog = UiHelper.createMessageDialog(R.string.lms_editing_course,
                        fragment.getContext());
                // The callback constructor takes the host FragmentActivity.
                RequestTask task = ApiClientBase.createTaskWithCallbackMode2(new EditCourseCallback(this,
                        fragment.getHostActivity()));
                task.setFormData(fileJson);
                task.setJsonParams(posterJson);
                // The loading dialog is handed to the task instead of being shown here.
                task.progressDialog = loadingDialog;
                task.execute(url);
            }
            else
            {
                BaseApplication.showResourceToast(R.string.str_please_fill_all_forms);
            }
        }

        /**
         * Handles the server's text reply to the edit request.
         */
        private final class EditCourseCallback extends ContextCallback
        {

            private final SubmitClickListener listener;

            private EditCourseCallback(SubmitClickListener listener, FragmentActivity baseActivity)
            {
                super(baseActivity);
                this.listener = listener;
            }


            @Override
            public final void onText(String text)
            {
                JSONObject response = ApiClientBase.parseJsonObject(text);
                // The reply must hold an update object that has a code; if either is missing, the
                // error toast is shown and the form stays open.
                JSONObject courseObj = JsonUtils.getJsonObject("update", response);
                String code = DownloadItemBase.getCode(courseObj);
                if (courseObj != null && code != null)
                {
                    // codeWhere is called with the returned code before saveItem stores the
                    // updated course object.
                    this.listener.fragment.getProgressController().getSession().database
                            .codeWhere(code);

                    this.listener.fragment.getProgressController().getSession().database
                            .saveItem(null, courseObj);

                    // A refresh broadcast is sent first, then onBackPressed leaves this form.
                    this.listener.fragment.getProgressController().sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
                    this.listener.fragment.getProgressController().onBackPressed();
                }
                else
                {
                    BaseApplication.showResourceToast(R.string.lms_error_editing_course);
                }
            }

            /**
             * Only text replies are acted on; byte replies are ignored.
             */
            @Override
            public final void onBytes(byte[] bytes)
            {
                // nothing to do
            }
        }
    }
}
