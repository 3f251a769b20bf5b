/*
 * Stand-in for DateSelectedCallback of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 */
package calendar;

/**
 * Told the date picked in a PersianDatePicker.
 */
public interface DateSelectedCallback {

    void onDateSelected(DateSelectedEvent event);
}
