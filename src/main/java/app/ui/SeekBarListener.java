/*
 * Seek bar handler that sets the editor's brush size to the bar's progress on every change,
 * whether from the user or from code.
 */
package app.ui;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    public final PhotoEditor ctx;
    public SeekBarListener(PhotoEditor ctx) { this.ctx = ctx; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    { ctx.imageEditor.setBrushSize(progress); }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
