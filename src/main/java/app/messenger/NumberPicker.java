/*
 * A stepped number field with plus and minus buttons. Its value lives only as text in the number
 * view and is parsed back with StringUtils.toFloat on each click. The two constructors choose the
 * plain or the titled layout. initViews inflates that layout and wires the buttons, and setTitle
 * can swap a plain picker to the titled layout. After each click the up or down listener runs,
 * then the change listener, then the target listener when the new value equals targetValue. A
 * limit of zero or less, such as the default -1, means no limit.
 */
package app.messenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.paths.BaseApplication;
import app.paths.DeviceUtils;

import app.storage.StringUtils;

import app.sida.ui.ViewUtils;

import androidx.fragment.app.FragmentActivity;

import ir.apgol.sidaassistant.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberPicker extends RelativeLayout {
    public TextView titleView;
    public TextView numberViewer;
    public ImageView addButton;
    public ImageView subtractButton;
    public ValueChangedListener changedListener;
    /**
     * Amount added or removed per click, default 1. A step below 1 also sets how many decimals
     * subtraction rounds to.
     */
    public float step;
    public float maxCount;
    public float minCount;
    public int layoutRes;
    public ValueChangedListener targetListener;
    public ValueChangedListener upListener;
    public ValueChangedListener downListener;
    /**
     * Compared as a float with each new value after a click, so the target listener only fires on
     * an exact match.
     */
    public String targetValue;

    public NumberPicker(FragmentActivity activity) {
        super(activity);
        this.targetListener = null;
        this.upListener = null;
        this.downListener = null;
        this.targetValue = null;
        this.maxCount = -1.0f;
        this.minCount = -1.0f;
        this.step = 1.0f;
        // Overload resolution sends any FragmentActivity to this constructor, so such pickers
        // start with the titled layout, while other contexts get the plain one.
        this.layoutRes = R.layout.fallon_view_number_picker_titled;
        initViews();
    }

    public NumberPicker(Context context) {
        super(context);
        this.layoutRes = R.layout.fallon_view_number_picker;
        this.targetListener = null;
        this.upListener = null;
        this.downListener = null;
        this.targetValue = null;
        this.maxCount = -1.0f;
        this.minCount = -1.0f;
        this.step = 1.0f;
        initViews();
    }

    public final void initViews() {
        // The layout is attached to this view. setTitle calls this again after removing all
        // children, which replaces every widget field with new views.
        LayoutInflater.from(getContext()).inflate(this.layoutRes, this);
        this.titleView = (TextView) findViewById(R.id.TxtItemTitle);
        this.numberViewer = (TextView) findViewById(R.id.TxtNumberViewer);
        this.addButton = (ImageView) findViewById(R.id.ImgNumberAdd);
        this.subtractButton = (ImageView) findViewById(R.id.ImgNumberSubtract);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NumberPicker numberPicker = NumberPicker.this;
                float value = StringUtils.toFloat(numberPicker.numberViewer.getText().toString());
                // At or above the maximum, the value drops by one step before a step is added back
                // below, so the shown value stays. Example: max 10, step 1, value 10 gives 9 then
                // 10 again, with a toast and the plus button disabled.
                if (numberPicker.maxCount > 0 && value >= numberPicker.maxCount) {
                    BaseApplication.showResourceToast(R.string.str_max_count_reached);
                    value -= numberPicker.step;
                    numberPicker.addButton.setEnabled(false);
                }
                DeviceUtils.vibrate(numberPicker.getContext());
                float f = numberPicker.step;
                // At zero or less, the value jumps to minCount when one is set and otherwise to one
                // step. Example: min 2 from 0 gives 2; no min, step 1 from 0 gives 1.
                if (value <= 0) {
                    if (numberPicker.minCount > 0) {
                        f = 0.0f + numberPicker.minCount;
                    }
                } else {
                    f = value + numberPicker.step;
                }
                // The float is written with Java's float text form, for example "3.0".
                numberPicker.numberViewer.setText("" + f);
                if (numberPicker.upListener != null) {
                    numberPicker.upListener.onValueChanged(numberPicker);
                }
                if (numberPicker.changedListener != null) {
                    numberPicker.changedListener.onValueChanged(numberPicker);
                }
                // Exact float equality: a target of "2" fires when the new value is 2.0.
                if (numberPicker.targetValue != null && numberPicker.targetListener != null && StringUtils.toFloat(numberPicker.targetValue) == f) {
                    numberPicker.targetListener.onValueChanged(numberPicker);
                }
            }
        });
        this.subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NumberPicker numberPicker = NumberPicker.this;
                // Any subtraction enables the plus button again after it was disabled at the
                // maximum.
                if (!numberPicker.addButton.isEnabled()) {
                    numberPicker.addButton.setEnabled(true);
                }
                DeviceUtils.vibrate(numberPicker.getContext());
                float f = StringUtils.toFloat(numberPicker.numberViewer.getText().toString()) - numberPicker.step;
                // Dropping below a set minimum goes to 0, not to the minimum. Example: min 2, step
                // 1, value 2 gives 1, which becomes 0, and the next plus click jumps back to 2.
                if (numberPicker.minCount > 0 && f < numberPicker.minCount) {
                    f = 0.0f;
                }
                if (f <= 0) {
                    f = 0.0f;
                }
                if (numberPicker.step < 1.0f) {
                    // Round to as many decimals as the step has
                    String[] split = (new StringBuilder().append("").append(numberPicker.step)).toString().split("\\.");
                    String str = "";
                    for (int i = 1; i <= split[1].length(); i++) {
                        str = ViewUtils.concatStrings(str, "0");
                    }
                    f = StringUtils.toFloat(new DecimalFormat(ViewUtils.concatTwo("#############.", str), DecimalFormatSymbols.getInstance(Locale.US)).format(f));
                }
                numberPicker.numberViewer.setText("" + f);
                if (numberPicker.downListener != null) {
                    numberPicker.downListener.onValueChanged(numberPicker);
                }
                if (numberPicker.changedListener != null) {
                    numberPicker.changedListener.onValueChanged(numberPicker);
                }
                if (numberPicker.targetValue != null && numberPicker.targetListener != null && StringUtils.toFloat(numberPicker.targetValue) == f) {
                    numberPicker.targetListener.onValueChanged(numberPicker);
                }
            }
        });
    }

    public float getMaxCount() {
        return this.maxCount;
    }

    public float getMinCount() {
        return this.minCount;
    }

    /**
     * Parses the shown text each time, so it reflects setNumber and button clicks alike.
     */
    public float getNumber() {
        return StringUtils.toFloat(this.numberViewer.getText().toString());
    }

    public float getStep() {
        return this.step;
    }

    /**
     * Returns null when the current layout yielded no title view.
     */
    public String getTitle() {
        if (this.titleView != null) {
            return this.titleView.getText().toString();
        }
        return null;
    }

    public void setMaxCount(float f) {
        this.maxCount = f;
    }

    public void setMinCount(float f) {
        this.minCount = f;
    }

    /**
     * Writes the text directly, with no limit check and no listener call.
     */
    public void setNumber(float f) {
        this.numberViewer.setText("" + f);
    }

    /**
     * The change listener runs after the up or down listener on every click.
     */
    public void setOnChangedRunnable(ValueChangedListener valueChangedListener) {
        this.changedListener = valueChangedListener;
    }

    public void setOnDownClickRunnable(ValueChangedListener valueChangedListener) {
        this.downListener = valueChangedListener;
    }

    public void setOnUpClickRunnable(ValueChangedListener valueChangedListener) {
        this.upListener = valueChangedListener;
    }

    public void setStep(float f) {
        this.step = f;
    }

    public void setTitle(String str) {
        // A plain picker switches to the titled layout on first use, inflating it in place of the
        // plain one and binding the buttons again before the title is set; the shown number stays.
        if (this.layoutRes != R.layout.fallon_view_number_picker_titled) {
            this.layoutRes = R.layout.fallon_view_number_picker_titled;
            CharSequence number = this.numberViewer.getText();
            removeAllViews();
            initViews();
            this.numberViewer.setText(number);
        }
        this.titleView.setText(str);
    }

    /**
     * Callback that receives the picker itself, whose new value can be read with getNumber.
     */
    public interface ValueChangedListener {
        void onValueChanged(NumberPicker numberPicker);
    }
}
