/*
 * Stand-in for dates.PersianDateValue of the Persian date picker kit
 * (farsatech.adk.persiandatepicker and its calendar packages), which no package registry serves.
 * The app casts a picked date to this class in some places and to calendarmodel.PersianDateValue
 * in others, so the picker hands out this one, which is both.
 */
package dates;

/**
 * A picked date whose format() is calendarmodel.PersianDateValue's getFormattedDate().
 */
public class PersianDateValue extends calendarmodel.PersianDateValue {

    public String format() {
        return getFormattedDate();
    }
}
