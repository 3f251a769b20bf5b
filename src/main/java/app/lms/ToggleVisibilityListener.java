/*
 * Click handler that flips a layout between shown and gone.
 */
package app.lms;

import android.view.View;
import android.widget.RelativeLayout;

public final class ToggleVisibilityListener implements View.OnClickListener {
    public final RelativeLayout target;

    public ToggleVisibilityListener(RelativeLayout target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        RelativeLayout layout = this.target;
        // Only GONE counts as hidden here. A layout that is INVISIBLE becomes GONE on the first
        // click.
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
