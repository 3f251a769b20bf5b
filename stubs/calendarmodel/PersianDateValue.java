/*
 * Stand-in for calendarmodel.PersianDateValue of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 */
package calendarmodel;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import calendar.DateSelectedEvent;

/**
 * The date a PersianDatePicker starts on or hands to its callback. The app stores and compares
 * the picked dates as Gregorian "yyyy-MM-dd" text, so that is its formatted form.
 */
public class PersianDateValue extends DateSelectedEvent {

    /**
     * The date in the Gregorian calendar as "yyyy-MM-dd", for example "2024-03-20" for
     * 1 Farvardin 1403.
     */
    public String getFormattedDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date.toGregorian().getTime());
    }
}
