/*
 * Configures and shows a Persian date picker for the exam creator screen; the picker's selection
 * callback writes the formatted date into the field passed at construction.
 */
package app.sida.listeners;

import android.view.View;
import android.widget.EditText;

import farsatech.adk.persiandatepicker.PersianDatePicker;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;

import calendar.DateSelectedCallback;
import calendar.DateSelectedEvent;
import calendar.PersianDate;

import dates.PersianDateValue;

import telvorix.activities.ActivityOnlineExamCreator;

/**
 * Opens a Persian date picker and writes the chosen date into the given field.
 */
public final class DatePickerClickListener implements View.OnClickListener {

    public final ActivityOnlineExamCreator creator;
    /**
     * Used as the picker's caption.
     */
    public final String key;
    public final EditText dateField;

    public DatePickerClickListener(ActivityOnlineExamCreator creator, String key, EditText dateField) {
        this.creator  = creator;
        this.key      = key;
        this.dateField = dateField;
    }

    @Override
    public final void onClick(View view) {
        PersianDatePicker picker = new PersianDatePicker(creator);
        picker.caption = key;
        picker.todayText = BaseApplication.getStringOrEmpty(R.string.str_today);
        picker.showTodayButton = true;
        // The selectable range spans eleven years: from the current Persian year Y up to Y + 10.
        picker.minYear = new PersianDate().year;
        picker.maxYear = new PersianDate().year + 10;
        picker.initialDate.date = new PersianDate(System.currentTimeMillis());
        picker.backgroundColor = -1;
        picker.dividerColor = -12303292;  // Color.DKGRAY
        picker.textColor = -16777216;
        picker.actionTextColor = -1;
        // The later assignment wins, so the action text takes the resource color, resolved through
        // the picker's own context.
        picker.actionTextColor = picker.context.getResources().getColor(R.color.white_reverse_adjusted);
        picker.displayMode = 2;
        picker.listener = new DateSelectedCallback() {
            @Override
            public final void onDateSelected(DateSelectedEvent event) {
                // The event is cast to PersianDateValue, and its format() output replaces whatever
                // the field held.
                PersianDateValue pdv = (PersianDateValue) event;
                dateField.setText(pdv.format());
            }
        };
        picker.show();
    }
}
