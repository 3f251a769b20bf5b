/*
 * Stand-in for TimeSelectedEvent of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 */
package calendar;

/**
 * A time of day picked in a PersianTimePicker, hour 0 to 23 and minute 0 to 59.
 */
public class TimeSelectedEvent {

    public int hour;
    public int minute;
}
