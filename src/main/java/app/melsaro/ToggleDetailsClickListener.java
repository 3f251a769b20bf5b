package app.melsaro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.apgol.sidaassistant.R;

/**
 * Collapses / expands the tournament description block. Pure presentation
 * toggle -- no fetch or state beyond the visibility flip.
 */
public final class ToggleDetailsClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Searches from the root view, so the details layout need not sit near the clicked icon;
        // it finds the first details block in the hierarchy.
        View contentView = v.getRootView();
        LinearLayout detailsContent = contentView.findViewById(R.id.lin_tournament_details);
        // Any state other than visible opens the panel. The clicked view must be an ImageView,
        // since its arrow tracks the state.
        if (detailsContent.getVisibility() != View.VISIBLE) {
            detailsContent.setVisibility(View.VISIBLE);
            ((ImageView) v).setImageResource(R.drawable.img_clipart_direction_up);
        } else {
            detailsContent.setVisibility(View.GONE);
            ((ImageView) v).setImageResource(R.drawable.img_clipart_direction_down);
        }
    }
}
