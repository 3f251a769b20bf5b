/*
 * Stand-in for the Persian date and time pickers' shared dialog parts (not served by any
 * registry): the number wheels and the dialog's button colour.
 */
package farsatech.adk.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Button;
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
