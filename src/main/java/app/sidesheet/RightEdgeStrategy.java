/*
 * Mirrors the left strategy for a sheet anchored to the parent's right edge, and reads the same
 * behavior fields on every call. Here sheet.m is both the minimum offset and the inner margin. The
 * hidden offset equals the clamped maximum offset, and margins and progress are measured back from
 * sheet.m.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class RightEdgeStrategy extends EdgeStrategy {
    public final SideSheetBehavior<? extends View> sheet;

    public RightEdgeStrategy(SideSheetBehavior<? extends View> sheet) {
        this.sheet = sheet;
    }

    @Override
    public final int getMaxOffset() {
        SideSheetBehavior<? extends View> sheet = this.sheet;
        // Clamped at zero, so when l plus o exceeds m the maximum offset is 0 rather than
        // negative.
        return Math.max(0, sheet.m - sheet.l - sheet.o);
    }

    @Override
    public final int getMinOffset() {
        return sheet.m;
    }

    @Override
    public final int getHiddenOffset() {
        return getMaxOffset();
    }

    @Override
    public final int getInnerMargin() {
        return sheet.m;
    }

    @Override
    public final int getEdgeType() {
        return 0;
    }

    @Override
    public final int getParentEdge(CoordinatorLayout parent) {
        return parent.getRight();
    }

    @Override
    public final boolean isPastThreshold(View child, float velocity) {
        float right = child.getRight();
        return Math.abs(velocity * sheet.k + right) > 0.5F;
    }

    /** Returns whether the sheet's state can be considered mostly hidden. */
    @Override
    public final boolean isMostlyHidden(View child) {
        int left = child.getLeft();
        int inner = sheet.m;
        // The integer midpoint of the max offset and sheet.m: with max 700 and m 1000 the cut is
        // 850, so a left edge at 900 counts as mostly hidden.
        return left > (getMaxOffset() + inner) / 2;
    }

    /** Check if horizontal fling is fast enough to not be considered slow. */
    @Override
    public final boolean isFastHorizontalFling(float xVelocity, float yVelocity) {
        return Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500;
    }

    @Override
    public final <V extends View> int getViewEdge(V child) {
        return child.getLeft() - sheet.o;
    }

    /** The right side sheet swipes with a negative velocity. */
    @Override
    public final boolean isSwipeDirection(float velocity) {
        return velocity < 0.0F;
    }

    @Override
    public final int getMargin(ViewGroup.MarginLayoutParams params) {
        return params.rightMargin;
    }

    @Override
    public final void applyMargin(ViewGroup.MarginLayoutParams params, int state, int margin) {
        int inner = sheet.m;
        if (state <= inner) {
            // The margin argument is not used; the right margin is the distance back from sheet.m,
            // so m 1000 and state 700 give 300.
            params.rightMargin = inner - state;
        }
    }

    @Override
    public final float getSettleProgress(int state) {
        float inner = sheet.m;
        // Progress runs from 0 at state m to 1 at the max offset: with m 1000 and max 700, state
        // 850 gives 150/300 = 0.5.
        return (inner - state) / (inner - getMaxOffset());
    }
}
