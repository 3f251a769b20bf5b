/*
 * Switches between the two scroll views of the match history tabs. Position 0 shows the first view
 * and hides the second, and any other position does the opposite. Unselect and reselect events are
 * ignored, so reselecting a tab changes nothing.
 */
package app.melsaro;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final ScrollView tab1;
    public final ScrollView tab2;

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        View tab1 = this.tab1;
        View tab2 = this.tab2;
        if (position == 0) {
            tab1.setVisibility(View.VISIBLE);
            tab2.setVisibility(View.GONE);
            return;
        }
        tab2.setVisibility(View.VISIBLE);
        tab1.setVisibility(View.GONE);
    }

    public TabSelectionListener(ScrollView view, ScrollView view2) {
        this.tab1 = view;
        this.tab2 = view2;
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
