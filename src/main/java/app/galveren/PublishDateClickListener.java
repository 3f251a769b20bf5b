package app.galveren;

import android.view.View;

import ir.apgol.sidaassistant.R;

/**
 * Opens the publish date and time dialog: the exam editor's, with the date's own exam settings,
 * or the message editor's. Each confirmation adds one row to dateContainer.
 */
public final class PublishDateClickListener implements View.OnClickListener {
    public final SendExamFragment outer;
    public final SendMessageFragment fragment;

    public PublishDateClickListener(SendExamFragment outer) {
        super();
        this.outer = outer;
        this.fragment = null;
    }

    public PublishDateClickListener(SendMessageFragment fragment) {
        super();
        this.outer = null;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PublishDateDialogListener publishDateTimeListener = new PublishDateDialogListener(this);
        if (outer == null) {
            fragment.showDateTimeDialog(R.layout.fallon_dialog_publish_datetime_picker, publishDateTimeListener);
            return;
        }
        outer.showDateTimeDialog(R.layout.fallon_dialog_exam_publish_datetime_picker, publishDateTimeListener);
    }
}
