/*
 * Stand-in for TimeSelectedCallback of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 */
package calendar;

/**
 * Told the time picked in a PersianTimePicker.
 */
public interface TimeSelectedCallback {

    void onTimeSelected(TimeSelectedEvent event);
}
