package app.ui;

import raldalia.activities.VideoPlayer;

import android.view.View;

public final class HideVideoTask2 implements Runnable
{
    public final VideoPlayer ctx;
    public HideVideoTask2(VideoPlayer ctx) { this.ctx = ctx; }

    /**
     * INVISIBLE keeps the volume text's layout space, so nearby views do not shift.
     */
    public void run() { ctx.volumeText.setVisibility(View.INVISIBLE); }
}
