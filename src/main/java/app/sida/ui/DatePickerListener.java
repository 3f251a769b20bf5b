/*
 * Each click builds and shows a new picker set up the same way. The picker is limited to the
 * current Persian year and the ten after it, and starts on the present moment. A selection
 * replaces targetField's whole text.
 */
package app.sida.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import calendar.DateSelectedCallback;
import calendar.DateSelectedEvent;
import calendar.PersianDate;
import calendarmodel.PersianDateValue;
import farsatech.adk.persiandatepicker.PersianDatePicker;
import ir.apgol.sidaassistant.R;
import app.paths.BaseApplication;

/**
 * Opens a Persian date picker and writes the picked date into the target field.
 */
public final class DatePickerListener implements View.OnClickListener
{
	/**
	 * Passed to the picker's constructor on every click.
	 */
	public final Activity context;
	public final String title;
	public final EditText targetField;

	public DatePickerListener(Activity context, String title, EditText targetField)
	{
		this.context = context;
		this.title = title;
		this.targetField = targetField;
	}

	@Override
	public final void onClick(View view)
	{
		PersianDatePicker picker = new PersianDatePicker(context);
		picker.title = title;
		picker.todayButtonText = BaseApplication.getStringOrEmpty(R.string.str_today);
		picker.todayButtonVisible = true;
		// Y through Y+10: a year before the current one is out of range.
		picker.minYear = (new PersianDate()).year;
		picker.maxYear = ((new PersianDate()).year) + 10;
		java.lang.Long tsLong = System.currentTimeMillis();
		// The millisecond clock value becomes the starting date.
		picker.initialDate.date = new PersianDate(tsLong);
		picker.textColor = -7829368;
		picker.displayMode = 2;
		picker.listener = new DateSelectedCallback()
		{
			@Override
			public final void onDateSelected(DateSelectedEvent e)
			{
				// The event is cast to PersianDateValue, so an event of any other type would throw
				// ClassCastException here.
				DatePickerListener.this.targetField.setText(((PersianDateValue)e).getFormattedDate());
			}
		};
		picker.show();
	}
}
