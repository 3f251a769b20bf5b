/*
 * Forwards a button click to the match row with the same tag, so the button and the row run the
 * same row handler.
 */
package app.melsaro;

import android.view.View;

public final class ButtonForwardClickListener implements View.OnClickListener {
    public final MatchesHistoryFragment fragment;

    public ButtonForwardClickListener(MatchesHistoryFragment matchesHistoryFragment) {
        this.fragment = matchesHistoryFragment;
    }

    @Override
    public final void onClick(View view) {
        String obj = view.getTag().toString();
        View findViewWithTag = this.fragment.completedLayout.findViewWithTag(obj);
        // The completed list is searched first. If neither list holds the tag, the click is
        // dropped.
        if (findViewWithTag == null) {
            findViewWithTag = this.fragment.notCompletedLayout.findViewWithTag(obj);
        }
        if (findViewWithTag != null) {
            findViewWithTag.performClick();
        }
    }
}
