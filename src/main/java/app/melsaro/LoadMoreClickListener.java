/*
 * Handles the "more" tile under a match list by asking the fragment to append the next page to
 * that same list, keeping the rows already shown.
 */
package app.melsaro;

import android.view.View;
import android.widget.LinearLayout;

public final class LoadMoreClickListener implements View.OnClickListener {
    public final MatchesHistoryFragment fragment;
    public final LinearLayout layout;

    public LoadMoreClickListener(MatchesHistoryFragment matchesHistoryFragment, LinearLayout linearLayout) {
        this.fragment = matchesHistoryFragment;
        this.layout = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.loadMatches(this.layout, true);
    }
}
