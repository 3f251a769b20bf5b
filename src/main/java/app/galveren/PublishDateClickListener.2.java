package app.galveren;

import android.view.View;

import ir.apgol.sidaassistant.R;

/**
 * Opens the date-time picker. PublishDateDialogListener adds the chosen date.
 */
public final class PublishDateClickListener implements View.OnClickListener {
	
	public final SendMessageFragment fragment;

	public PublishDateClickListener(SendMessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		PublishDateDialogListener listener = new PublishDateDialogListener(this);
		fragment.showDateTimeDialog(R.layout.fallon_dialog_publish_datetime_picker, listener);
	}
}
