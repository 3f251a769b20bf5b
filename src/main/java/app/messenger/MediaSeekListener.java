/*
 * Seek bar listener that moves the shared media player to the dragged position, for the bar set as
 * active in PostListFragment.
 */
package app.messenger;

import android.widget.SeekBar;

import app.config.PostListFragment;

import app.paths.DeviceUtils;

public final class MediaSeekListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only changes made by the user seek the player, so progress updates set from code never
        // move playback. A missing player does nothing.
        if (z && DeviceUtils.mediaPlayer != null) {
            SeekBar seekBar2 = PostListFragment.activeSeekBar;
            if (seekBar2 != null && seekBar2.equals(seekBar)) {
                DeviceUtils.mediaPlayer.seekTo(i);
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
