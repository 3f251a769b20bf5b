/*
 * Starts the video player with a file URL and a local path, then checks which one the video view
 * plays and that a volume key shows the level briefly.
 */
package raldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import testing.AppTest;

public class VideoPlayerTest extends AppTest {

    /** The player plays the file being downloaded; a volume key shows the volume for a moment. */
    @Test
    public void playsTheFileAndShowsTheVolume() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("FileUrl", "http://127.0.0.1/files/film.mkv").putExtra("FilePath", "/sdcard/film.mkv");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // The view plays the local path, not the URL.
        assertEquals("/sdcard/film.mkv", shadowOf(player.videoView).getVideoPath());

        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, player.volumeText.getVisibility());
        // After two seconds of looper time the volume text is hidden again, as INVISIBLE rather
        // than GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, player.volumeText.getVisibility());
    }
}
