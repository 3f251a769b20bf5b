/*
 * Stand-in for DateSelectedEvent of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 */
package calendar;

/**
 * A Persian date handed to or by a PersianDatePicker.
 */
public class DateSelectedEvent {

    public PersianDate date;
}
