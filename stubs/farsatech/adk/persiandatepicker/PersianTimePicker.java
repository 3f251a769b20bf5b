/*
 * Stand-in for PersianTimePicker of the Persian date picker kit farsatech.adk.persiandatepicker,
 * which no package registry serves. A dialog with hour and minute wheels (24-hour) that hands
 * the picked time to its listener as a PersianTimeValue. The app sets its fields under two
 * namings (title/caption, nowButtonText/nowText, nowButtonVisible/showNowButton); both are kept
 * and either one counts.
 */
package farsatech.adk.persiandatepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

import calendar.PersianTimeValue;
import calendar.TimeSelectedCallback;

public class PersianTimePicker {

    public final Activity context;
    /** The text of the button that hands the picked time on; the callers give their accept text. */
    public String title;
    public String caption;
    public String nowButtonText;
    public String nowText;
    public boolean nowButtonVisible;
    public boolean showNowButton;
    public int minHour;
    public int maxHour;
    /** Colours; 0 leaves the dialog's own. */
    public int textColor;
    public int backgroundColor;
    public int actionTextColor;
    /** Set by the app; the plain wheels here have no divider to colour. */
    public int dividerColor;
    public TimeSelectedCallback listener;

    private int initialHour;
    private int initialMinute;

    public PersianTimePicker(Activity context) {
        this.context = context;
        setInitialTime(System.currentTimeMillis());
    }

    /** The wheels start on the time of day of the given instant, in the device's time zone. */
    public void setInitialTime(long millis) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        initialHour = local.get(Calendar.HOUR_OF_DAY);
        initialMinute = local.get(Calendar.MINUTE);
    }

    /**
     * Shows the dialog. Its accept button hands on the time on the wheels, the now button (when
     * visible) the current time, and cancel nothing.
     */
    public void show() {
        final NumberPicker hourWheel = wheel(minHour, maxHour, Math.max(minHour, Math.min(maxHour, initialHour)));
        final NumberPicker minuteWheel = wheel(0, 59, initialMinute);

        LinearLayout wheels = PickerDialogs.row(context, backgroundColor, hourWheel, minuteWheel);
        // Hours before minutes, left to right, as the time is written.
        wheels.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        AlertDialog.Builder builder = PickerDialogs.builder(context, wheels, caption, title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(hourWheel.getValue(), minuteWheel.getValue());
                    }
                });
        if (nowButtonVisible || showNowButton) {
            builder.setNeutralButton(nowText != null ? nowText : nowButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Calendar now = Calendar.getInstance();
                    select(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                }
            });
        }
        PickerDialogs.show(builder, actionTextColor);
    }

    private void select(int hour, int minute) {
        PersianTimeValue value = new PersianTimeValue();
        value.hour = hour;
        value.minute = minute;
        listener.onTimeSelected(value);
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker wheel = PickerDialogs.wheel(context, min, max, value, textColor);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int number) {
                return String.format(Locale.US, "%02d", number);
            }
        });
        return wheel;
    }
}
