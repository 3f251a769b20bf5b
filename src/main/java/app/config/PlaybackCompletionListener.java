/*
 * Resets the player when playback completes, returning it to the idle state, so it must be given a
 * source and prepared again before reuse.
 */
package app.config;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public PlaybackCompletionListener() {
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.reset();
    }
}
