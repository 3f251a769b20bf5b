/*
 * Stand-in for PersianTimeValue of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 * The app reads it under two names, getFormattedTime() and format().
 */
package calendar;

import java.util.Locale;

/**
 * The time a PersianTimePicker hands to its callback.
 */
public class PersianTimeValue extends TimeSelectedEvent {

    /** The time as "HH:mm", for example "07:05". */
    public String getFormattedTime() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** The same as getFormattedTime(). */
    public String format() {
        return getFormattedTime();
    }
}
