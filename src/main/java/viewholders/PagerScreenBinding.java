/*
 * Holds final references to a pager screen's floating action button, tab strip and view pager, all
 * assigned once in the constructor.
 */
package viewholders;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class PagerScreenBinding {

    public final FloatingActionButton fab;

    public final TabLayout tabs;

    public final ViewPager pager;

    public PagerScreenBinding(CoordinatorLayout root, FloatingActionButton fab, TabLayout tabs, ViewPager pager) {
        super();
        this.fab = fab;
        this.tabs = tabs;
        this.pager = pager;
    }
}
