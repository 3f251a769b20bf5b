/*
 * onCreate gives the VideoView a MediaController and starts playing the path from the launching
 * intent. onKeyDown intercepts only the two volume keys: it steps the music stream, writes the
 * level as "current / max" into volumeText and posts HideVideoTask to the main handler 1.5 seconds
 * later.
 */
package raldalia.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.paths.DeviceUtils;
import app.ui.HideVideoTask;

import ir.apgol.sidaassistant.R;

/**
 * Plays a video while it downloads: the file at extra FilePath, which the download of extra
 * FileUrl is writing. The volume keys change the music volume and show it for a moment in
 * volumeText.
 */
public class VideoPlayer extends Activity {

    public VideoView videoView;
    public TextView volumeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_videoplayer);
        volumeText = findViewById(R.id.TxtVideoVolume);
        videoView = findViewById(R.id.VideoPlayerView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("FilePath"));
        videoView.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every other key goes to the default handling; the volume keys are consumed by returning
        // true.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
            return super.onKeyDown(keyCode, event);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        // Flags 0 show no system volume panel, so volumeText is the only feedback; a raise from 7
        // with a maximum of 15 reads "8 / 15".
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        volumeText.setText(audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeText.setVisibility(View.VISIBLE);
        DeviceUtils.mainHandler.postDelayed(new HideVideoTask(this), 1500);
        return true;
    }
}
