/*
 * Click handler that opens a Persian date picker and writes the chosen date, formatted by the
 * selected value, into targetField. Each click builds and shows a new picker, so no picker state
 * carries over between clicks.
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

public final class DatePickerDialogListener implements View.OnClickListener
{
	public final Activity context;
	public final String title;
	public final EditText targetField;

	public DatePickerDialogListener(Activity context, String title, EditText targetField)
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
		// The selectable years run from the current Persian year Y through Y+10, so earlier years
		// cannot be picked.
		picker.minYear = (new PersianDate()).year;
		picker.maxYear = ((new PersianDate()).year) + 10;
		java.lang.Long tsLong = System.currentTimeMillis();
		// The picker opens on the present moment, taken from the millisecond clock.
		picker.initialDate.date = new PersianDate(tsLong);
		picker.textColor = -7829368;
		picker.displayMode = 2;
		picker.listener = new DateSelectedCallback()
		{
			@Override
			public final void onDateSelected(DateSelectedEvent e)
			{
				// The event is cast to PersianDateValue, so any other event type would throw
				// ClassCastException.
				DatePickerDialogListener.this.targetField.setText(((PersianDateValue)e).getFormattedDate());
			}
		};
		picker.show();
	}
}
