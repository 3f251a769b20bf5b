/*
 * Toggles a clicked VideoView between playing and paused, and shows the shared play icon only
 * while paused; the clicked view must be a VideoView.
 */
package app.config;

import android.view.View;
import android.widget.VideoView;

public final class VideoToggleListener implements View.OnClickListener {
    public VideoToggleListener() {
    }

    @Override
    public final void onClick(View view) {
        final VideoView videoView = (VideoView) view;
        if (videoView.isPlaying()) {
            videoView.pause();
            PostListFragment.playIcon.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            PostListFragment.playIcon.setVisibility(View.GONE);
        }
    }
}
