/*
 * Click handler that opens a Persian time picker preset to the current time and writes the chosen
 * time, formatted by the selected value, into targetField. A new picker is built on each click.
 */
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

public final class TimePickerListener implements View.OnClickListener
{
	public final Activity context;
	public final String title;
	public final EditText targetField;

	public TimePickerListener(Activity context, String title, EditText targetField)
	{
		this.context = context;
		this.title = title;
		this.targetField = targetField;
	}

	@Override
	public final void onClick(View v)
	{
		PersianTimePicker picker = new PersianTimePicker(context);
		picker.title = title;
		picker.nowButtonText = BaseApplication.getStringOrEmpty(R.string.str_now);
		picker.nowButtonVisible = true;
		// Hours 0 through 23 leave the whole day selectable.
		picker.minHour = 0;
		picker.maxHour = 23;
		// The picker starts at the current clock time in milliseconds.
		picker.setInitialTime(System.currentTimeMillis());
		picker.textColor = -7829368;
		picker.listener = new TimeSelectedCallback()
		{
			@Override
			public final void onTimeSelected(TimeSelectedEvent e)
			{
				// The event is cast to PersianTimeValue, so an event of any other type would throw
				// ClassCastException.
				TimePickerListener.this.targetField.setText(((PersianTimeValue)e).getFormattedTime());
			}
		};
		picker.show();
	}
}
