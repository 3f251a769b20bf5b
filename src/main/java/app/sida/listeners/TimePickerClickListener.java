/*
 * Configures and shows a Persian time picker for the exam creator screen, starting at the current
 * time. Its selection callback writes the formatted time into the field given at construction.
 */
package app.sida.listeners;

import android.view.View;
import android.widget.EditText;

import farsatech.adk.persiandatepicker.PersianTimePicker;

import ir.apgol.sidaassistant.R;

import app.paths.BaseApplication;

import calendar.TimeSelectedCallback;
import calendar.TimeSelectedEvent;
import calendar.PersianTimeValue;

import telvorix.activities.ActivityOnlineExamCreator;

/**
 * Opens a time picker and writes the chosen time into the given field.
 */
public final class TimePickerClickListener implements View.OnClickListener {

    public final ActivityOnlineExamCreator creator;
    /**
     * Shown as the picker's caption.
     */
    public final String key;
    public final EditText timeField;

    public TimePickerClickListener(ActivityOnlineExamCreator creator, String key, EditText timeField) {
        this.creator   = creator;
        this.key       = key;
        this.timeField = timeField;
    }

    @Override
    public final void onClick(View view) {
        PersianTimePicker picker = new PersianTimePicker(creator);
        picker.caption = key;
        picker.nowText = BaseApplication.getStringOrEmpty(R.string.str_now);
        picker.showNowButton = true;
        // All 24 hours, 0 through 23, are selectable.
        picker.minHour = 0;
        picker.maxHour = 23;
        picker.setInitialTime(System.currentTimeMillis());
        picker.backgroundColor = -1;
        // Same value the date picker marks as Color.DKGRAY.
        picker.dividerColor = -12303292;
        picker.textColor = -16777216;
        picker.actionTextColor = -1;
        picker.listener = new TimeSelectedCallback() {
            @Override
            public final void onTimeSelected(TimeSelectedEvent event) {
                // The event is cast to PersianTimeValue; an event of another type would throw
                // ClassCastException.
                PersianTimeValue ptv = (PersianTimeValue) event;
                timeField.setText(ptv.format());
            }
        };
        picker.show();
    }
}
