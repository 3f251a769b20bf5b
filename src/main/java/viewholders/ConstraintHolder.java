/*
 * Immutable holder pairing a ConstraintLayout with an arbitrary tag object and a view group, with
 * getLayout returning the layout.
 */
package viewholders;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintHolder {

    public final ConstraintLayout layout;

    /**
     * Typed as Object, so readers must cast it to its real type.
     */
    public final Object tag;

    public final ViewGroup group;

    public final ConstraintLayout getLayout() {
        return this.layout;
    }

    public ConstraintHolder(ConstraintLayout layout, Object tag, ViewGroup group, int flags) {
        this.layout = layout;
        this.tag = tag;
        this.group = group;
    }
}
