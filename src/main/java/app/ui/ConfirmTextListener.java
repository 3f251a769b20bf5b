package app.ui;

import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

public final class ConfirmTextListener implements View.OnClickListener
{
    public final PhotoEditor ctx;
    public ConfirmTextListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onClick(View v)
    {
        // Puts the typed text on the picture in the selected colour and the editor's font, then
        // goes back to the writing tools. Empty text adds nothing.
        EditText mEdTxtFullScreen = ctx.textTool.findViewById(R.id.EditTextFullScreen);
        String text = mEdTxtFullScreen.getText().toString();
        if (text.length() != 0) ctx.imageEditor.addText(text, ctx.selectedColor);
        ctx.hideBrushAndText();
    }
}
