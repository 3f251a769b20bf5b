/*
 * Exam editor screen. onLayoutInflated binds the text, poster, exam settings, file, badge and
 * publish-date widgets, and wires each add button to a listener that appends rows to fileHolder,
 * badgeHolder or dateContainer with the row's data in its tag. createPayload walks those views and
 * their tags to build the exam's JSON, using the inherited bracketKey and dashedKey for the keys.
 * It returns null when files are chosen but none is an exam file. FileSelectListener receives
 * picker results from the host activity and adds the file rows.
 */
package app.galveren;

import raldalia.activities.ExamFileCreator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.paths.ResultHost;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.BaseResultActivity;
import app.sida.ui.AppStorage;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import java.io.File;

import org.json.JSONObject;

public class SendExamFragment extends ScheduledPostEditor {
    public EditText examText;
    public EditText returnLinkInput;

    public EditText timerInput;
    public EditText questionTimerInput;
    public EditText questionCountInput;
    public EditText tryCountInput;
    public EditText negativeInput;

    public Switch shuffleSwitch;
    public Switch answerSwitch;
    public Switch navigateSwitch;
    public Switch showProgressSwitch;
    public Switch showResultsSwitch;
    public Switch solveWrongsSwitch;
    public Switch leaveEmptySwitch;

    public LinearLayout fileHolder;
    public LinearLayout badgeHolder;

    @Override
    public final int getLayoutId() {
        return R.layout.fallon_messenger_fragment_ptype_exam_send;
    }

    @Override
    public final void onLayoutInflated() {
        // attachButton, thumbnailView and dateContainer are inherited from ScheduledPostEditor;
        // super.onLayoutInflated is called last, after all of them are bound here.
        examText = findViewByIdCompat(R.id.EtxtSendExamText);
        attachButton = findViewByIdCompat(R.id.BtnSendExamSelectPoster);

        thumbnailView = findViewByIdCompat(R.id.ImgSendExamPosterView);
        // The poster preview starts hidden; createPayload adds the poster only while it is visible
        // and has a tag.
        thumbnailView.setVisibility(View.GONE);

        Button createExamFile = findViewByIdCompat(R.id.BtnSendExamCreateExamFile);

        createExamFile.setOnClickListener(new View.OnClickListener() {
            // Opens ExamFileCreator as a separate activity with startActivity, so no result from
            // it is read back here.
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getContext(), ExamFileCreator.class));
            }
        });

        fileHolder = findViewByIdCompat(R.id.LinSendExamFileHolder);
        // Each holder is cleared and hidden on inflate, so rows left from an earlier view are
        // dropped and the holder starts empty.
        fileHolder.removeAllViews();
        fileHolder.setVisibility(View.GONE);

        Button selectFile = findViewByIdCompat(R.id.BtnSendExamFileSelect);
        selectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The host activity must be a ResultHost, or this cast throws
                // ClassCastException.
                ResultHost mainActivity = (ResultHost) getContext();
                FileSelectListener fileSelection = new FileSelectListener();
                // The plain and secure buttons differ only in this flag and in the dialog's secure
                // argument; the flag decides whether new rows show the secure mark.
                fileSelection.secureSelection = false;

                // The callback is registered on the activity before the picker dialog opens, so
                // the picked files reach this listener.
                mainActivity.setResultCallback(fileSelection);

                AlertDialog.Builder fileSelectBuilder = UiHelper.createSendFileDialog(getHostActivity(), false);
                fileSelectBuilder.create().show();
            }
        });

        Button secureSelectFile = findViewByIdCompat(R.id.BtnSendExamSecureFileSelect);
        secureSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ResultHost mainActivity = (ResultHost) getContext();
                FileSelectListener fileSelection = new FileSelectListener();
                fileSelection.secureSelection = true;

                mainActivity.setResultCallback(fileSelection);

                AlertDialog.Builder fileSelectBuilder = UiHelper.createSendFileDialog(getHostActivity(), true);
                fileSelectBuilder.create().show();
            }
        });

        returnLinkInput = findViewByIdCompat(R.id.EtxtSendExamSettingLink);
        returnLinkInput.setVisibility(View.VISIBLE);

        timerInput = findViewByIdCompat(R.id.EtxtSendExamSettingMins);
        questionTimerInput = findViewByIdCompat(R.id.EtxtSendExamSettingEachQTime);
        questionCountInput = findViewByIdCompat(R.id.EtxtSendExamSettingQsCount);

        tryCountInput = findViewByIdCompat(R.id.EtxtSendExamSettingTry);
        negativeInput = findViewByIdCompat(R.id.EtxtSendExamSettingNegative);

        shuffleSwitch = findViewByIdCompat(R.id.SwchSendExamSettingShuffle);
        answerSwitch = findViewByIdCompat(R.id.SwchSendExamSettingAnswer);
        navigateSwitch = findViewByIdCompat(R.id.SwchSendExamSettingNavigate);
        showProgressSwitch = findViewByIdCompat(R.id.SwchSendExamSettingShowProgress);
        showResultsSwitch = findViewByIdCompat(R.id.SwchSendExamSettingShowResults);
        solveWrongsSwitch = findViewByIdCompat(R.id.SwchSendExamSettingSolveWorngs);
        leaveEmptySwitch = findViewByIdCompat(R.id.SwchSendExamSettingLeaveEmpty);

        badgeHolder = findViewByIdCompat(R.id.LinSendExamBadgeHolder);
        badgeHolder.removeAllViews();
        badgeHolder.setVisibility(View.GONE);

        Button postBadge = findViewByIdCompat(R.id.BtnSendExamBadgePost);
        postBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dialog is created but not shown yet, so that the AlertDialog itself can be
                // passed to the submit listener, which closes it after adding a badge.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                LayoutInflater inflater = getInflater();
                View content = inflater.inflate(R.layout.fallon_dialog_badge_post, null);
                builder.setView(content);

                final AlertDialog dialog = builder.create();

                Button submitButton = content.findViewById(R.id.BtnPostSendBadgeSubmit);
                EditText pointInput = content.findViewById(R.id.EdtxtPostSendBadgePoint);
                EditText titleInput = content.findViewById(R.id.EdtxtPostSendBadgeTitle);

                submitButton.setOnClickListener(new BadgeSubmitListener(SendExamFragment.this, pointInput, titleInput, dialog));

                dialog.show();
            }
        });

        dateContainer = findViewByIdCompat(R.id.LinSendExamPublishHolder);
        dateContainer.removeAllViews();
        dateContainer.setVisibility(View.GONE);

        Button addDate = findViewByIdCompat(R.id.BtnSendExamAddPublishDate);
        addDate.setOnClickListener(new PublishDateClickListener(this));

        super.onLayoutInflated();
    }

    @Override
    public final View inflateFileView(File file, boolean localSelection, boolean secureSelection)
    {
        // Tapping a file row opens the delete prompt, whose yes handler removes the row from this
        // editor's fileHolder.
        View fileView = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
        fileView.setOnClickListener(new FileDeleteClickListener(this));

        ImageView externalFlag = fileView.findViewById(R.id.ImgFileStatExternal);
        // The external flag stays visible only when localSelection is true, which
        // FileSelectListener passes for web picks. createPayload uses that visibility to tell a
        // JSON tag from a path-string tag, so the flag and the tag type must stay in step.
        if (! localSelection)
        {
            externalFlag.setVisibility(View.INVISIBLE);
        }

        ImageView secureFileFlag = fileView.findViewById(R.id.ImgFileStatSecure);
        if (! secureSelection)
        {
            secureFileFlag.setVisibility(View.INVISIBLE);
        }

        ImageView fileIcon = fileView.findViewById(R.id.ImgFileStat);
        fileIcon.setImageResource(UiHelper.getFileIcon(file.getAbsolutePath()));

        TextView textName = fileView.findViewById(R.id.TxtFileName);
        textName.setText(file.getName());

        return fileView;
    }

    @Override
    public final JSONObject createPayload()
    {
        JSONObject data = new JSONObject();
        // ptype and ptype_exam are written unconditionally; every later field is added only when
        // it has a value.
        data = JsonUtils.put(data, this.bracketKey("ptype"), "exam");
        data = JsonUtils.put(data, this.bracketKey("ptype_exam"), "t");
        int minVisible = 1;

        String text = examText.getText().toString();
        // With minVisible at 1, a field needs at least one character to be sent, so an empty text
        // or return link is left out.
        if (text.length() >= minVisible)
        {
            data = JsonUtils.put(data, this.bracketKey("text"), text);
        }

        // The poster is sent only when the preview is visible and tagged; the tag's string form
        // becomes the poster file name.
        if (thumbnailView.getVisibility() == View.VISIBLE)
        {
            Object thumbnailTag = thumbnailView.getTag();
            if (thumbnailTag != null)
            {
                String posterFileName = thumbnailTag.toString();
                data = JsonUtils.put(data, this.dashedKey("poster"), posterFileName);
            }
        }

        if (fileHolder.getVisibility() == View.VISIBLE)
        {
            // At least one of the selected files must be an exam file
            boolean hasTrueFile = false;

            for (int i = 0; i <= fileHolder.getChildCount() - 1; i ++)
            {
                View fileView = fileHolder.getChildAt(i);
                ImageView externalFlag = fileView.findViewById(R.id.ImgFileStatExternal);
                Object tag = fileView.getTag();
                String fileName;

                // A visible external flag marks a web pick whose tag is the picker's JSON holding
                // name; otherwise the tag is the file's absolute path.
                if (externalFlag.getVisibility() == View.VISIBLE)
                {
                    JSONObject selection = (JSONObject) tag;
                    fileName = JsonUtils.getString("name", selection);
                }
                else
                {
                    fileName = (String) tag;
                }

                // Once an exam file is found, later rows are skipped so hasTrueFile cannot fall
                // back to false; rows without a name are skipped too. Example: with three rows
                // where only the second passes isFallonFile, the flag turns true at that row and
                // the third row is skipped.
                if (fileName == null || hasTrueFile)
                {
                    continue;
                }

                hasTrueFile = AppStorage.isFallonFile(fileName);
            }

            if (! hasTrueFile)
            {
                BaseApplication.showLongToast("Please Select An Exam File");
                // null is returned instead of a partial payload, and the toast tells the user
                // which file is missing.
                return null;
            }

            // The selection JSON is written after the exam-file check, as it takes the names off
            // the web rows' tags.
            data = UiHelper.buildSelectionJson(fileHolder, data, bracketKey("file_link"), dashedKey("files[]"),
                    dashedKey("secure-files[]"), null, null);
        }

        String returnLink = this.returnLinkInput.getText().toString();
        if (returnLink.length() >= minVisible)
        {
            data = JsonUtils.put(data, this.bracketKey("return"), returnLink);
        }

        String timerText = this.timerInput.getText().toString();
        if (timerText.length() != 0)
        {
            // Integer.valueOf throws on text that is not an int, so each numeric field must hold
            // digits within int range.
            data = JsonUtils.put(data, this.bracketKey("timer"), Integer.valueOf(timerText));
        }

        String questionTimerText = this.questionTimerInput.getText().toString();
        if (questionTimerText.length() != 0)
        {
            data = JsonUtils.put(data, this.bracketKey("qtimer"), Integer.valueOf(questionTimerText));
        }

        String questionCountText = this.questionCountInput.getText().toString();
        if (questionCountText.length() != 0)
        {
            data = JsonUtils.put(data, this.bracketKey("qcount"), Integer.valueOf(questionCountText));
        }

        String tryCountText = this.tryCountInput.getText().toString();
        if (tryCountText.length() != 0)
        {
            data = JsonUtils.put(data, this.bracketKey("try"), Integer.valueOf(tryCountText));
        }

        String negativeText = this.negativeInput.getText().toString();
        if (negativeText.length() != 0)
        {
            data = JsonUtils.put(data, this.bracketKey("negative_points"), Integer.valueOf(negativeText));
        }

        // Each switch sends 1 when on and is left out when off.
        if (shuffleSwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("shuffle"), 1);
        }

        if (answerSwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("qanswer"), 1);
        }

        if (navigateSwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("navigate"), 1);
        }

        if (showProgressSwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("show_progress"), 1);
        }

        if (showResultsSwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("show_results"), 1);
        }

        if (solveWrongsSwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("solve_wrongs"), 1);
        }

        if (leaveEmptySwitch.isChecked())
        {
            data = JsonUtils.put(data, this.bracketKey("leave_empty"), 1);
        }

        if (badgeHolder.getVisibility() == View.VISIBLE && badgeHolder.getChildCount() >= 1)
        {
            // Badges become one object mapping title to point: rows Gold/10 and Silver/5 give
            // {"Gold":"10","Silver":"5"}. Two badges with the same title share a single key.
            JSONObject map = new JSONObject();

            for (int i = 0; i <= badgeHolder.getChildCount() - 1; i ++)
            {
                View view = badgeHolder.getChildAt(i);
                JSONObject entry = (JSONObject) view.getTag();

                String key = JsonUtils.getString("title", entry);
                String value = JsonUtils.getString("point", entry);
                // Rows whose tag, title or point is missing are skipped rather than failing the
                // payload.
                if (entry == null || key == null || value == null)
                {
                    continue;
                }

                map = JsonUtils.put(map, key, value);
            }

            data = JsonUtils.put(data, this.bracketKey("badges"), map);
        }

        // collectPublishDates is inherited; a null result means no publish_dates entry is sent.
        JSONObject publishMap = collectPublishDates();
        if (publishMap != null)
        {
            data = JsonUtils.put(data, this.bracketKey("publish_dates"), publishMap);
        }

        return data;
    }

    /**
     * Handles the picker's result. A web pick adds one row tagged with the selection JSON, with
     * the external flag shown. A local pick adds one row for each listed file that exists, tagged
     * with its absolute path.
     */
    public final class FileSelectListener implements BaseResultActivity.ResultCallback
    {
        public boolean secureSelection;

        {
            // The flag defaults to false, which the plain button keeps and the secure button
            // overrides to true.
            secureSelection = false;
        }

        @Override
        public final void onResult(int status, JSONObject result)
        {
            // A null or empty result adds nothing and leaves the holder's visibility as it was.
            if (result == null)
            {
                return;
            }

            if (result.length() == 0)
            {
                return;
            }

            if (result.has("web"))
            {
                JSONObject selection = JsonUtils.getJSONObject("web", result);
                if (selection == null)
                {
                    return;
                }

                String name = JsonUtils.getString("name", selection);
                // This File only supplies the row's name and icon; it is never checked for
                // existence, unlike local picks.
                File file = new File(name);

                View fileView = inflateFileView(file, true, secureSelection);
                fileView.setTag(selection);
                fileHolder.addView(fileView);
            }
            else
            {
                for (String item : JsonUtils.getFileNames(result))
                {
                    File file = new File(item);
                    // Listed paths that don't exist are dropped without any message.
                    if (! file.exists())
                    {
                        continue;
                    }

                    View fileView = inflateFileView(file, false, secureSelection);
                    fileView.setTag(file.getAbsolutePath());
                    fileHolder.addView(fileView);
                }
            }

            // Visibility is recomputed from the child count, so the holder shows as soon as any
            // row exists.
            if (fileHolder.getChildCount() >= 1)
            {
                fileHolder.setVisibility(View.VISIBLE);
            }
            else
            {
                fileHolder.setVisibility(View.GONE);
            }
        }
    }
}
