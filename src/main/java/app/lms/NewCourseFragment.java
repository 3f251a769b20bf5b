/*
 * Lets a tutor create a new course. The form starts empty apart from the tutor name, which comes
 * from the profile. The subject picker dialog edits a selection of codes, and Accept commits that
 * selection to the subjects button's tag. The send button builds a prefixed form, with the current
 * user's code as writer, and posts it to the course URL built with "new". The picker listeners
 * share selectedSubjects and courseSubjects with the fragment, while submit reads only the tag. A
 * reply holding an insert object is added to the session database, a refresh broadcast goes out
 * and the screen goes back; otherwise an error toast appears.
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
import app.profile.UserSession;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;

import ir.apgol.sidaassistant.R;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public class NewCourseFragment extends PosterFragment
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

        // Starts with no subjects picked, because there is no saved course to read them from. The
        // button has no tag yet, so sending before Accept is pressed fails.
        this.selectedSubjects = new JSONObject();

        this.subjectsButton = (Button) findViewByIdCompat(R.id.BtnSendCourseSelectSubjects);
        this.subjectsButton.setOnClickListener(new NewSubjectsClickListener(this));

        this.tutorNameInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseTutorName);
        UserSession profile = RaldaLiaApp.profileModel;
        String tutorName = profile.userName;
        // A null user name counts as empty; the field is filled only when the name has at least
        // one character.
        if ((tutorName == null ? "" : tutorName).length() >= 1)
        {
            String name = profile.userName;
            this.tutorNameInput.setText(name != null ? name : "");
        }

        this.posterButton = (Button) findViewByIdCompat(R.id.BtnSendCourseSelectPoster);
        this.posterView = (ImageView) findViewByIdCompat(R.id.ImgSendCoursePosterView);

        this.titleInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseTitle);
        this.describtionInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseDescribtion);

        this.sellLessonsSwitch = (Switch) findViewByIdCompat(R.id.SwtchSendCourseSellLessons);
        this.sellSetsSwitch = (Switch) findViewByIdCompat(R.id.SwtchSendCourseSellSets);

        this.priceInput = (EditText) findViewByIdCompat(R.id.EtxtSendCoursePrice);

        this.centOffInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseCentOff);
        this.tagsInput = (EditText) findViewByIdCompat(R.id.EtxtSendCourseTags);

        Button sendCourseBtn = (Button) findViewByIdCompat(R.id.BtnSendCourse);
        sendCourseBtn.setOnClickListener(new SubmitClickListener(this));

        // The base class setup runs last, after posterButton and posterView have been assigned.
        super.onLayoutInflated();
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.fallon_com_lms_fragment_tutors_course_send;
    }

    @Override
    public final String getKeyPrefix()
    {
        // Marks the keys of this form as "new-course", where the edit form returns "edit-course".
        return "new-course";
    }


    /**
     * Picked subjects keyed by code, each with the value 1. Accept copies this onto the button
     * tag.
     */
    public JSONObject selectedSubjects = null;
    /**
     * Available subjects as code-to-label pairs, reloaded whenever the picker opens.
     */
    public JSONObject courseSubjects = null;

    private final class NewSubjectsClickListener implements View.OnClickListener
    {

        private final NewCourseFragment fragment;

        private NewSubjectsClickListener(NewCourseFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view)
        {
            // Starts from the last confirmed selection on the tag, so checks made in a dialog
            // closed without Accept are dropped.
            fragment.selectedSubjects = JsonUtils.toJsonObject(fragment.subjectsButton.getTag());
            if (fragment.selectedSubjects == null)
            {
                fragment.selectedSubjects = new JSONObject();
            }

            LmsSyncHandler availableValues = RaldaLiaApp.searchModel;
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
                // pairs in the same order, so that each flag marks the item at the same index.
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
                // Checks update selectedSubjects at once; only the Accept button commits them to
                // the tag.
                builder.setMultiChoiceItems(allValues, states, new SubjectChoiceListener(this));
                builder.setPositiveButton(R.string.str_accept, new SubjectConfirmListener(this));
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        private final class SubjectChoiceListener implements DialogInterface.OnMultiChoiceClickListener
        {

            private final NewSubjectsClickListener listener;

            private SubjectChoiceListener(NewSubjectsClickListener listener)
            {
                this.listener = listener;
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int selectedIndex, boolean isSelected)
            {
                if (this.listener.fragment.selectedSubjects == null)
                {
                    this.listener.fragment.selectedSubjects = new JSONObject();
                }

                // Loads the subject list here only if none is held yet.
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

                // Refuses an index beyond either array with a toast rather than reading out of
                // range.
                if (selectedIndex >= allCodes.length || selectedIndex >= allSubjectValues.length)
                {
                    BaseApplication.showLongToast("Problem With Course Subjects");
                    return;
                }

                String key = allCodes[selectedIndex];
                // Only unchecking a code that is already selected removes it; every other event
                // stores allCodes[selectedIndex] with the value 1.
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

            private final NewSubjectsClickListener listener;

            private SubjectConfirmListener(NewSubjectsClickListener listener)
            {
                this.listener = listener;
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int i)
            {
                // Copies the selection onto the tag, where the submit step reads it.
                this.listener.fragment.subjectsButton.setTag(this.listener.fragment.selectedSubjects);
            }
        }
    }

    private final class SubmitClickListener implements View.OnClickListener
    {

        private final NewCourseFragment fragment;

        private SubmitClickListener(NewCourseFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view)
        {

            JSONObject form = null;
            JSONObject jsonObject = new JSONObject();

            String userCode = RaldaLiaApp.profileModel.getUserCode();
            // The writer field is set before the subject check. Unlike editing, no course code is
            // needed.
            jsonObject = JsonUtils.putValue(jsonObject, fragment.buildKey("writer"), userCode);

            Object subjectObject = fragment.subjectsButton.getTag();
            // A missing or empty confirmed selection leaves form null, so only the fill-all-forms
            // toast is shown.
            if (subjectObject != null)
            {
                JSONObject subjectsJSONObject = JsonUtils.toJsonObject(subjectObject);
                if (subjectsJSONObject != null && subjectsJSONObject.length() != 0)
                {
                    // update arrays codes to fit the server requirements
                    String[] allValues = JsonUtils.getKeys(subjectsJSONObject);
                    // Turns the selection into an indexed list with the codes as values, e.g.
                    // {"12":1,"40":1} becomes {"0":"12","1":"40"}, built in a new object.
                    int index = 0;
                    JSONObject indexedSubjects = new JSONObject();
                    for (String val : allValues)
                    {
                        indexedSubjects = JsonUtils.putValue(indexedSubjects, index + "", val);
                        index++;
                    }
                    subjectsJSONObject = indexedSubjects;

                    JSONObject withSubjects = JsonUtils.putValue(jsonObject, fragment.buildKey("subjects") + "[]", subjectsJSONObject);

                    String tutor = fragment.tutorNameInput.getText().toString();
                    JSONObject courseJson = JsonUtils.putValue(withSubjects, fragment.buildKey("tutor"), tutor);

                    // The poster path goes in only when the poster view is visible and tagged;
                    // otherwise no poster field is sent.
                    if (fragment.posterView.getVisibility() == View.VISIBLE && fragment.posterView.getTag() != null)
                    {
                        String posterPath = fragment.posterView.getTag().toString();
                        courseJson = JsonUtils.putValue(courseJson, fragment.getPosterKey(), posterPath);
                    }

                    String title = fragment.titleInput.getText().toString();
                    courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("title"), title);

                    String about = fragment.describtionInput.getText().toString();
                    courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("about"), about);

                    // The switches are sent as the strings "1" and "0".
                    String lessonsPurchasable = fragment.sellLessonsSwitch.isChecked() ? "1" : "0";
                    courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("lessons_purchable"), lessonsPurchasable);

                    String setsPurchasable = fragment.sellSetsSwitch.isChecked() ? "1" : "0";
                    courseJson = JsonUtils.putValue(courseJson, fragment.buildKey("sets_purchable"), setsPurchasable);

                    String sellPrice = fragment.priceInput.getText().toString();
                    // An empty price or discount field is omitted. Text that is not a whole number
                    // shows a toast and nothing is sent.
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

            if (form != null)
            {
                // The first object from splitPosterFiles becomes the form data and the second
                // becomes the JSON params of the same request.
                JSONObject[] res = DownloadItemBase.splitPosterFiles(form);
                JSONObject fileJson = res[0];
                JSONObject posterJson = res[1];

                LmsRequests tutorsRequests = RaldaLiaApp.fileModel;
                // New courses go to the course URL built with "new".
                String url = tutorsRequests.courseUrl("new");

                LoadingDialog loadingDialog = UiHelper.createMessageDialog(R.string.lms_sending_course,
                        fragment.getContext());
                // The callback constructor takes the host FragmentActivity.
                RequestTask task = ApiClientBase.createTaskWithCallbackMode2(new NewCourseCallback(this,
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
         * Handles the server's text reply to the create request.
         */
        private final class NewCourseCallback extends ContextCallback
        {

            private final SubmitClickListener listener;

            private NewCourseCallback(SubmitClickListener listener, FragmentActivity baseActivity)
            {
                super(baseActivity);
                this.listener = listener;
            }

            @Override
            public final void onText(String text)
            {
                JSONObject response = ApiClientBase.parseJsonObject(text);
                // Only an insert object is required. Unlike the edit reply, no code is checked
                // before insertItem stores it.
                JSONObject postObj = JsonUtils.getJsonObject("insert", response);
                if (postObj != null)
                {
                    this.listener.fragment.getProgressController().getSession().database
                            .insertItem(postObj);


                    // A refresh broadcast is sent first, then onBackPressed leaves this form.
                    this.listener.fragment.getProgressController().sendBroadcast(new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
                    this.listener.fragment.getProgressController().onBackPressed();
                }
                else
                {
                    BaseApplication.showResourceToast(R.string.lms_error_sending_course);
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
