package app.widgets;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.json.JsonUtils;

import org.json.JSONObject;

/**
 * Builds the plain views of screens laid out in code, and applies a style object to them. A style
 * holds margins and paddings as dp texts ("15dp"), "gravity" ("gravity_center"), "width" and
 * "height" as LayoutParams values (-1 match parent, -2 wrap content) and an optional "weight".
 */
public final class ViewFactory {
    public final Activity activity;

    public ViewFactory(Activity activity) {
        this.activity = activity;
    }

    public final TextView createTextView(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    public final Button createButton(String text, JSONObject style) {
        Button button = new Button(activity);
        button.setText(text);
        applyStyle(style, button, null);
        return button;
    }

    public final CheckBox createCheckBox(String text) {
        CheckBox box = new CheckBox(activity);
        box.setText(text);
        return box;
    }

    public final int getDimensionPx(int dimenRes) {
        return activity.getResources().getDimensionPixelSize(dimenRes);
    }

    // The parent is where the view goes; its LayoutParams are those of a LinearLayout
    public final void applyStyle(JSONObject style, View view, ViewGroup parent) {
        if (style == null || view == null) {
            return;
        }
        int width = style.has("width") ? JsonUtils.getInt("width", style) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = style.has("height") ? JsonUtils.getInt("height", style) : ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        if (style.has("weight")) {
            params.weight = JsonUtils.getFloat("weight", style);
        }
        params.setMargins(dp(style, "marginStart"), dp(style, "marginTop"), dp(style, "marginEnd"), dp(style, "marginBottom"));
        params.setMarginStart(dp(style, "marginStart"));
        params.setMarginEnd(dp(style, "marginEnd"));
        view.setLayoutParams(params);
        view.setPaddingRelative(dp(style, "paddingStart"), dp(style, "paddingTop"), dp(style, "paddingEnd"), dp(style, "paddingBottom"));
        if ("gravity_center".equals(JsonUtils.getString("gravity", style)) && view instanceof TextView) {
            ((TextView) view).setGravity(Gravity.CENTER);
        }
    }

    // "15dp" gives 15 dp in pixels; a missing or unreadable value gives 0
    public final int dp(JSONObject style, String key) {
        String value = JsonUtils.getString(key, style);
        if (value == null) {
            return 0;
        }
        float number;
        try {
            number = Float.parseFloat(value.replace("dp", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, number, activity.getResources().getDisplayMetrics());
    }
}
