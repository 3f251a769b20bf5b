/*
 * Builds a schedule row when the publish-date dialog is confirmed. The inherited view field is
 * expected to hold the dialog content, because the schedule is read from its tag and the
 * exam-setting fields are looked up inside it. For the message editor, addScheduleRow copies that
 * tag unchanged. For the exam editor, onClick merges the dialog's exam settings into the tag
 * first. In both cases the new row gets a PublishDateDeleteClickListener and the date container is
 * shown.
 */
package app.galveren;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.config.BaseFragment;
import app.json.JsonUtils;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * Positive button of the publish-date dialog. It adds one row to dateContainer whose tag holds the
 * chosen schedule; for the exam editor also this date's own exam settings. Keys are stored
 * plainly, without bracketKey.
 */
public final class PublishDateDialogListener extends UiHelper.ClickListenerBase {
    public final PublishDateClickListener outer;
    public final PublishDateClickListener clickListener;

    public PublishDateDialogListener(PublishDateClickListener outer) {
        super();
        this.outer = outer;
        this.clickListener = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // outer.outer is null only when the click listener was built for the message editor, so
        // only the schedule is stored.
        if (outer.outer == null) {
            addScheduleRow();
            return;
        }
        BaseFragment fragment = outer.outer;
        SendExamFragment sender = (SendExamFragment) fragment;

        LayoutInflater inflater = sender.getInflater();

        // select_dialog_item is a platform layout whose single text1 TextView serves as a one-line
        // row.
        View rowView = inflater.inflate(android.R.layout.select_dialog_item, null);
        TextView textView = rowView.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);

        // A missing tag means no schedule was chosen, so the method returns before adding any row.
        JSONObject data = (JSONObject) view.getTag();
        if (data == null) {
            return;
        }

        // The row text is computed from the tag before any exam setting is merged into it.
        String scheduleText = ScheduledPostEditor.formatSchedule(data);
        textView.setText(scheduleText);

        // Each field is looked up in the dialog view, not the fragment, so every date carries the
        // values typed in this dialog; an empty field adds no key.
        EditText textTimeInput = (EditText) view.findViewById(R.id.EtxtSendExamSettingMins);
        String textTimer = textTimeInput.getText().toString();
        if (textTimer.length() != 0)
        {
            // Integer.valueOf throws NumberFormatException on non-digit text or on a value beyond
            // int range, such as 3000000000.
            data = JsonUtils.put(data, "timer", Integer.valueOf(textTimer));
        }

        EditText textQuestionTimeInput = (EditText) view.findViewById(R.id.EtxtSendExamSettingEachQTime);
        String textQuestionTimer = textQuestionTimeInput.getText().toString();
        if (textQuestionTimer.length() != 0)
        {
            data = JsonUtils.put(data, "qtimer", Integer.valueOf(textQuestionTimer));
        }

        EditText textQuestionCountInput = (EditText) view.findViewById(R.id.EtxtSendExamSettingQsCount);
        String textQuestionsCount = textQuestionCountInput.getText().toString();
        if (textQuestionsCount.length() != 0)
        {
            data = JsonUtils.put(data, "qcount", Integer.valueOf(textQuestionsCount));
        }

        EditText textTryCountInput = (EditText) view.findViewById(R.id.EtxtSendExamSettingTry);
        String textTryCount = textTryCountInput.getText().toString();
        if (textTryCount.length() != 0)
        {
            data = JsonUtils.put(data, "try", Integer.valueOf(textTryCount));
        }

        EditText textPenaltyInput = (EditText) view.findViewById(R.id.EtxtSendExamSettingNegative);
        String textPenalty = textPenaltyInput.getText().toString();
        if (textPenalty.length() != 0)
        {
            data = JsonUtils.put(data, "negative_points", Integer.valueOf(textPenalty));
        }

        Switch shuffleSwitch = (Switch) view.findViewById(R.id.SwchSendExamSettingShuffle);
        if (shuffleSwitch.isChecked())
        {
            // Each switch adds its key with value 1 only when checked; an unchecked switch leaves
            // the key out instead of writing 0.
            data = JsonUtils.put(data, "shuffle", 1);
        }

        Switch answerSwitch = (Switch) view.findViewById(R.id.SwchSendExamSettingAnswer);
        if (answerSwitch.isChecked())
        {
            data = JsonUtils.put(data, "qanswer", 1);
        }

        Switch navigateSwitch = (Switch) view.findViewById(R.id.SwchSendExamSettingNavigate);
        if (navigateSwitch.isChecked())
        {
            data = JsonUtils.put(data, "navigate", 1);
        }

        Switch showProgressSwitch = (Switch) view.findViewById(R.id.SwchSendExamSettingShowProgress);
        if (showProgressSwitch.isChecked())
        {
            data = JsonUtils.put(data, "show_progress", 1);
        }

        Switch showResultsSwitch = (Switch) view.findViewById(R.id.SwchSendExamSettingShowResults);
        if (showResultsSwitch.isChecked())
        {
            data = JsonUtils.put(data, "show_results", 1);
        }

        Switch solveWrongs = (Switch) view.findViewById(R.id.SwchSendExamSettingSolveWorngs);
        if (solveWrongs.isChecked())
        {
            data = JsonUtils.put(data, "solve_wrongs", 1);
        }

        Switch leaveEmptySwitch = (Switch) view.findViewById(R.id.SwchSendExamSettingLeaveEmpty);
        if (leaveEmptySwitch.isChecked())
        {
            data = JsonUtils.put(data, "leave_empty", 1);
        }

        rowView.setTag(data);

        rowView.setOnClickListener(new PublishDateDeleteClickListener(sender));

        sender.dateContainer.addView(rowView);

        int childCount = sender.dateContainer.getChildCount();
        // Right after addView the count is at least 1, so this always shows the container.
        int viaGone = childCount >= 1 ? View.VISIBLE : View.GONE;

        sender.dateContainer.setVisibility(viaGone);
    }

    /**
     * The message editor's row carries the schedule only.
     */
    public final void addScheduleRow() {
        // clickListener.fragment is set only by the message editor constructor, which is also the
        // only case where outer.outer is null and this method is called.
        ScheduledPostEditor fragment = clickListener.fragment;
        int layout = android.R.layout.select_dialog_item;
        View view = fragment.getInflater().inflate(layout, null);

        int id = android.R.id.text1;
        TextView text = (TextView) view.findViewById(id);
        text.setGravity(Gravity.CENTER);

        // this.view is the dialog view from the base class, while the local view is the new row;
        // mixing up the two names would tag the wrong view.
        JSONObject scheduleDate = (JSONObject) this.view.getTag();
        if (scheduleDate == null) {
            return;
        }

        String textValue = ScheduledPostEditor.formatSchedule(scheduleDate);
        text.setText(textValue);
        view.setTag(scheduleDate);
        view.setOnClickListener(new PublishDateDeleteClickListener(fragment));
        fragment.dateContainer.addView(view);


        int children = fragment.dateContainer.getChildCount();
        boolean hasChildren = children >= 1;
        fragment.dateContainer.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
    }
}
