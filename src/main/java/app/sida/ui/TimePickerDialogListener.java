package app.sida.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import calendar.PersianTimeValue;
import calendar.TimeSelectedCallback;
import calendar.TimeSelectedEvent;
import farsatech.adk.persiandatepicker.PersianTimePicker;
import ir.apgol.sidaassistant.R;
import app.paths.BaseApplication;

/**
 * Opens a Persian time picker and writes the picked time into the target field.
 */
public final class TimePickerDialogListener implements View.OnClickListener
{
	public final Activity context;
	public final String title;
	public final EditText targetField;

	/**
	 * @param context     Host passed to the picker
	 * @param title       Title of the picker
	 * @param targetField Input to receive the formatted time text
	 */
	public TimePickerDialogListener(Activity context, String title, EditText targetField)
	{
		this.context = context;
		this.title = title;
		this.targetField = targetField;
	}

	@Override
	public final void onClick(View v)
	{
		// Same settings as TimePickerListener: all hours allowed and a "now" button shown.
		PersianTimePicker picker = new PersianTimePicker(context);
		picker.title = title;
		picker.nowButtonText = BaseApplication.getStringOrEmpty(R.string.str_now);
		picker.nowButtonVisible = true;
		picker.minHour = 0;
		picker.maxHour = 23;
		// Opens at the current time each time, ignoring any time already in the field.
		picker.setInitialTime(System.currentTimeMillis());
		picker.textColor = -7829368;
		picker.listener = new TimeSelectedCallback()
		{
			@Override
			public final void onTimeSelected(TimeSelectedEvent e)
			{
				// Overwrites the field with the formatted time.
				TimePickerDialogListener.this.targetField.setText(((PersianTimeValue)e).getFormattedTime());
			}
		};
		picker.show();
	}
}
