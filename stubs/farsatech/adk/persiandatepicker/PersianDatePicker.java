/*
 * Stand-in for PersianDatePicker of the Persian date picker kit farsatech.adk.persiandatepicker,
 * which no package registry serves. A dialog with year, month and day wheels of the Persian
 * (Solar Hijri) calendar that hands the picked date to its listener as a PersianDateValue.
 * The app sets its fields under two namings (title/caption, todayButtonText/todayText,
 * todayButtonVisible/showTodayButton); both are kept and either one counts.
 */
package farsatech.adk.persiandatepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import calendar.DateSelectedCallback;
import calendar.PersianDate;
import calendarmodel.PersianDateValue;

public class PersianDatePicker {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public final Activity context;
    /** The text of the button that hands the picked date on; the callers give their accept text. */
    public String title;
    public String caption;
    public String todayButtonText;
    public String todayText;
    public boolean todayButtonVisible;
    public boolean showTodayButton;
    public int minYear;
    public int maxYear;
    /** The date the wheels start on; today when its date is left null. */
    public final PersianDateValue initialDate = new PersianDateValue();
    /** Colours; 0 leaves the dialog's own. */
    public int textColor;
    public int backgroundColor;
    public int actionTextColor;
    /** Set by the app; the plain wheels here have no divider or display mode to change. */
    public int dividerColor;
    public int displayMode;
    public DateSelectedCallback listener;

    public PersianDatePicker(Activity context) {
        this.context = context;
    }

    /**
     * Shows the dialog. Its accept button hands on the date on the wheels, the today button
     * (when visible) today's date, and cancel nothing.
     */
    public void show() {
        PersianDate start = initialDate.date != null ? initialDate.date : new PersianDate();
        final NumberPicker yearWheel = wheel(minYear, maxYear, Math.max(minYear, Math.min(maxYear, start.year)));
        final NumberPicker monthWheel = wheel(1, 12, start.month);
        monthWheel.setDisplayedValues(MONTH_NAMES);
        final NumberPicker dayWheel = wheel(1, PersianDate.monthLength(yearWheel.getValue(), start.month), start.day);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                dayWheel.setMaxValue(PersianDate.monthLength(yearWheel.getValue(), monthWheel.getValue()));
            }
        };
        yearWheel.setOnValueChangedListener(monthLength);
        monthWheel.setOnValueChangedListener(monthLength);

        LinearLayout wheels = PickerDialogs.row(context, backgroundColor, yearWheel, monthWheel, dayWheel);
        AlertDialog.Builder builder = PickerDialogs.builder(context, wheels, caption, title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(new PersianDate(yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue()));
                    }
                });
        if (todayButtonVisible || showTodayButton) {
            builder.setNeutralButton(todayText != null ? todayText : todayButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    select(new PersianDate());
                }
            });
        }
        PickerDialogs.show(builder, actionTextColor);
    }

    private void select(PersianDate date) {
        dates.PersianDateValue value = new dates.PersianDateValue();
        value.date = date;
        listener.onDateSelected(value);
    }

    private NumberPicker wheel(int min, int max, int value) {
        return PickerDialogs.wheel(context, min, max, value, textColor);
    }
}
