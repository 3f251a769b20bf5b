package app.melsaro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.apgol.sidaassistant.R;

/**
 * Collapses / expands the tournament description block. Pure presentation
 * toggle -- no fetch or state beyond the visibility flip.
 */
public final class ToggleDetailsClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Looks up from the root view, so it finds the first details block in the hierarchy. The
        // listener must be attached to an ImageView because of the casts below.
        LinearLayout toggle = (LinearLayout) v.getRootView().findViewById(R.id.lin_tournament_details);
        if (toggle.getVisibility() != View.VISIBLE) {
            toggle.setVisibility(View.VISIBLE);
            ((ImageView) v).setImageResource(R.drawable.img_clipart_direction_up);
        } else {
            toggle.setVisibility(View.GONE);
            ((ImageView) v).setImageResource(R.drawable.img_clipart_direction_down);
        }
    }
}
