/*
 * Stand-in for PersianDate of the Persian date picker kit (farsatech.adk.persiandatepicker and
 * its calendar packages), which no package registry serves. A day of the Persian (Solar Hijri,
 * Jalali) calendar, converted from and to the Gregorian calendar.
 */
package calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Months 1 to 6 have 31 days, 7 to 11 have 30, and the twelfth 29, or 30 in a leap year. Leap
 * years follow the 33-year arithmetic rule, which matches the astronomical calendar for the
 * Persian years 1210 to 1634 (Gregorian 1795 to 2256).
 */
public class PersianDate {

    private static final long DAY_MILLIS = 86400000L;
    /** 1 Farvardin 1403 was 20 March 2024. */
    private static final int ANCHOR_YEAR = 1403;
    private static final long ANCHOR_DAY = epochDay(2024, 3, 20);

    public int year;
    public int month;
    public int day;

    /** Today, in the device's time zone. */
    public PersianDate() {
        this(System.currentTimeMillis());
    }

    /** The day of the given instant, in the device's time zone. */
    public PersianDate(long millis) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        setEpochDay(epochDay(local.get(Calendar.YEAR), local.get(Calendar.MONTH) + 1, local.get(Calendar.DAY_OF_MONTH)));
    }

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static boolean isLeapYear(int year) {
        return ((25 * year + 11) % 33 + 33) % 33 < 8;
    }

    public static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    /** Days from 1 January 1970 to this day. */
    public long toEpochDay() {
        long dayOfYear = month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30;
        return startOfYear(year) + dayOfYear + day - 1;
    }

    /** This day in the Gregorian calendar, at midnight UTC. */
    public Calendar toGregorian() {
        Calendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregorian.setTimeInMillis(toEpochDay() * DAY_MILLIS);
        return gregorian;
    }

    private void setEpochDay(long epochDay) {
        Calendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregorian.setTimeInMillis(epochDay * DAY_MILLIS);
        // Farvardin starts in March, so the Persian year is 621 or 622 less than the Gregorian.
        year = gregorian.get(Calendar.YEAR) - 621;
        if (epochDay < startOfYear(year)) {
            year--;
        }
        int dayOfYear = (int) (epochDay - startOfYear(year));
        if (dayOfYear < 186) {
            month = dayOfYear / 31 + 1;
            day = dayOfYear % 31 + 1;
        } else {
            month = (dayOfYear - 186) / 30 + 7;
            day = (dayOfYear - 186) % 30 + 1;
        }
    }

    /** The epoch day of 1 Farvardin of the given year. */
    private static long startOfYear(int year) {
        long start = ANCHOR_DAY;
        for (int y = ANCHOR_YEAR; y < year; y++) {
            start += isLeapYear(y) ? 366 : 365;
        }
        for (int y = year; y < ANCHOR_YEAR; y++) {
            start -= isLeapYear(y) ? 366 : 365;
        }
        return start;
    }

    private static long epochDay(int year, int month, int day) {
        Calendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregorian.clear();
        gregorian.set(year, month - 1, day);
        return gregorian.getTimeInMillis() / DAY_MILLIS;
    }
}
