/*
 * Supplies edge geometry for a side sheet anchored to the parent's left edge. Offsets, margins,
 * swipe direction and progress are computed on every call from the k, l, m, n and o fields of the
 * held SideSheetBehavior, so results follow later changes to those fields. getSettleProgress and
 * isMostlyHidden build on getMinOffset and getMaxOffset, so those two define the range the sheet
 * travels.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class LeftEdgeStrategy extends EdgeStrategy {
    public final SideSheetBehavior<? extends View> sheet;

    public LeftEdgeStrategy(SideSheetBehavior<? extends View> sheet) {
        this.sheet = sheet;
    }

    @Override
    public final int getMinOffset() {
        // The negative of l plus o; for example, l 300 and o 16 give -316.
        return -sheet.l - sheet.o;
    }

    @Override
    public final int getMaxOffset() {
        return Math.max(0, sheet.n + sheet.o);
    }

    @Override
    public final int getHiddenOffset() {
        return -sheet.l;
    }

    @Override
    public final int getInnerMargin() {
        return sheet.o;
    }

    @Override
    public final int getEdgeType() {
        return 1;
    }

    @Override
    public final int getParentEdge(CoordinatorLayout parent) {
        return parent.getLeft();
    }

    @Override
    public final boolean isPastThreshold(View child, float velocity) {
        float left = child.getLeft();
        // Scales the velocity by sheet.k and adds the left position; only a combined magnitude
        // above 0.5 passes.
        return Math.abs(velocity * sheet.k + left) > 0.5F;
    }

    @Override
    public final boolean isMostlyHidden(View child) {
        // Integer division halves the offset range: with max 300 and min -100 the cut is 200, so a
        // right edge at 150 counts as mostly hidden.
        return child.getRight() < (getMaxOffset() - getMinOffset()) / 2;
    }

    /** Check if horizontal fling is fast enough to not be considered slow. */
    @Override
    public final boolean isFastHorizontalFling(float xVelocity, float yVelocity) {
        return Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500;
    }

    @Override
    public final <V extends View> int getViewEdge(V child) {
        return child.getRight() + sheet.o;
    }

    /** The left side sheet swipes with a positive velocity. */
    @Override
    public final boolean isSwipeDirection(float velocity) {
        return velocity > 0.0F;
    }

    @Override
    public final int getMargin(ViewGroup.MarginLayoutParams params) {
        return params.leftMargin;
    }

    @Override
    public final void applyMargin(ViewGroup.MarginLayoutParams params, int state, int margin) {
        // Writes the given margin only while the state is at most sheet.m; larger states leave
        // leftMargin unchanged.
        if (state <= sheet.m) {
            params.leftMargin = margin;
        }
    }

    @Override
    public final float getSettleProgress(int state) {
        float minOffset = getMinOffset();
        // Maps the state linearly onto the offset range: with min -100 and max 300, state 100
        // gives 200/400 = 0.5, min gives 0 and max gives 1.
        return (state - minOffset) / (getMaxOffset() - minOffset);
    }
}
