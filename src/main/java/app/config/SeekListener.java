/*
 * Seeks the shared media player when the user drags the seek bar that PostListFragment marks as
 * active; changes made by code and changes on other bars are ignored.
 */
package app.config;

import android.widget.SeekBar;

import app.paths.DeviceUtils;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public SeekListener() {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && DeviceUtils.mediaPlayer != null) {
            final SeekBar activeBar = PostListFragment.activeSeekBar;
            if (activeBar != null && activeBar.equals(seekBar)) {
                // seekTo takes milliseconds, so the bar's progress must be a position in
                // milliseconds.
                DeviceUtils.mediaPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
