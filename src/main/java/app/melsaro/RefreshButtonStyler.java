/*
 * Runnable that restyles the history screen's refresh button with a white bordered circle
 * background and the refresh image. It touches a view, so it must run on the main thread.
 */
package app.melsaro;

import ir.apgol.sidaassistant.R;

public final class RefreshButtonStyler implements Runnable {
    public final MatchesHistoryFragment fragment;

    public RefreshButtonStyler(MatchesHistoryFragment matchesHistoryFragment) {
        this.fragment = matchesHistoryFragment;
    }

    @Override
    public final void run() {
        this.fragment.refreshButton.setBackgroundResource(R.drawable.shape_circle_bordered_white_8dp_background_white);
        this.fragment.refreshButton.setImageResource(R.drawable.img_clipart_refresh);
    }
}
