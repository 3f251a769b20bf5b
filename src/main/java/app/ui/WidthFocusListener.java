/*
 * Focus handler for the resize panel's width field: the width watcher is attached while the field
 * has focus and removed when focus leaves.
 */
package app.ui;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

public final class WidthFocusListener implements View.OnFocusChangeListener
{
    public final PhotoEditor ctx;
    public WidthFocusListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        EditText w = ctx.resizeTool.findViewById(R.id.EdTxtImgWidth);
        EditText h = ctx.resizeTool.findViewById(R.id.EdTxtImgHeight);
        TextWatcher textWatcher = ctx.widthWatcher;

        if (hasFocus) w.addTextChangedListener(textWatcher);
        else w.removeTextChangedListener(textWatcher);

        // The height watcher is always detached here, mirroring HeightFocusListener, so during
        // width edits only the width watcher can be live.
        h.removeTextChangedListener(ctx.heightWatcher);
    }
}
