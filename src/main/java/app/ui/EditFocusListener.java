/*
 * Click handler that switches the photo editor to text entry: other tool overlays are hidden, the
 * text panel is shown and its full-screen field takes focus.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

public final class EditFocusListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public EditFocusListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        ctx.hideBrushAndText();
        ctx.textTool.setVisibility(View.VISIBLE);
        EditText mEdTxtFullScreen = ctx.textTool.findViewById(R.id.EditTextFullScreen);
        mEdTxtFullScreen.requestFocus();
        mEdTxtFullScreen.requestFocus(View.FOCUS_FORWARD);
        // When the selected colour equals the app's white colour it is replaced with black; any
        // other selected colour is kept.
        if (ctx.selectedColor == BaseApplication.getAppColor(R.color.white)) ctx.setSelectedColor(Color.BLACK);
    }
}
