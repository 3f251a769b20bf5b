/*
 * Focus handler for the resize panel's height field: the height watcher is attached while the
 * field has focus and removed when focus leaves.
 */
package app.ui;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ir.apgol.sidaassistant.R;

public final class HeightFocusListener implements View.OnFocusChangeListener
{
    public final PhotoEditor ctx;
    public HeightFocusListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        EditText w = ctx.resizeTool.findViewById(R.id.EdTxtImgWidth);
        EditText h = ctx.resizeTool.findViewById(R.id.EdTxtImgHeight);
        TextWatcher textWatcher = ctx.heightWatcher;

        // The width watcher is detached on every height focus change, so during height edits only
        // the height watcher can be live on these two fields.
        w.removeTextChangedListener(ctx.widthWatcher);

        if (hasFocus) h.addTextChangedListener(textWatcher);
        else h.removeTextChangedListener(textWatcher);
    }
}
