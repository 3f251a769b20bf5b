package app.galveren;

import android.view.View;

import ir.apgol.sidaassistant.R;

/**
 * Opens the exam publish date and time dialog. Each confirmation adds one row to dateContainer.
 */
public final class PublishDateClickListener implements View.OnClickListener {
    public final SendExamFragment outer;

    public PublishDateClickListener(SendExamFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void onClick(View v) {
        PublishDateDialogListener publishDateTimeListener = new PublishDateDialogListener(this);
        outer.showDateTimeDialog(R.layout.fallon_dialog_exam_publish_datetime_picker, publishDateTimeListener);
    }
}
