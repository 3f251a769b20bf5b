/*
 * Stand-in for the Persian date and time pickers' shared dialog parts (not served by any
 * registry): the number wheels and the dialog's button colour.
 */
package farsatech.adk.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

final class PickerDialogs {

    private PickerDialogs() {
    }

    static NumberPicker wheel(Context context, int min, int max, int value, int textColor) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        if (textColor != 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
        }
        return wheel;
    }

    /** The wheels side by side in equal widths, on the background colour when one is set. */
    static LinearLayout row(Context context, int backgroundColor, NumberPicker... wheels) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        if (backgroundColor != 0) {
            row.setBackgroundColor(backgroundColor);
        }
        return row;
    }

    /** A dialog of the wheels with cancel and an accept button (the caption, else the title, else OK). */
    static AlertDialog.Builder builder(Context context, View wheels, String caption, String title,
            DialogInterface.OnClickListener onAccept) {
        String accept = caption != null ? caption : title;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(wheels);
        builder.setPositiveButton(accept != null ? accept : context.getString(android.R.string.ok), onAccept);
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder;
    }

    /** Shows the dialog, its buttons in the action text colour when one is set. */
    static void show(AlertDialog.Builder builder, int actionTextColor) {
        AlertDialog dialog = builder.show();
        if (actionTextColor != 0) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(actionTextColor);
                }
            }
        }
    }
}
