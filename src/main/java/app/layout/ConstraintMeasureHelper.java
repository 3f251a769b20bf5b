/*
 * Measures constraint-layout widgets and runs container layout passes, using one shared
 * MeasureState. measure copies a widget's dimension modes and size into that state and hands both
 * to the measurer. It then copies the measured size and baseline back onto the widget.
 * performLayout resizes a container while keeping its minimum sizes, then lays out the helper's
 * own container. collectMatchConstraintWidgets gathers the children that have mode 3 in either
 * dimension and flags the container's measure graph for an update.
 */
package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import app.widgets.LayoutWidget;
import app.widgets.WidgetContainer;

public final class ConstraintMeasureHelper {

    /**
     * Reused list that collectMatchConstraintWidgets clears and refills on each call.
     */
    public final ArrayList<LayoutWidget> pendingWidgets = new ArrayList<>();
    /**
     * One state object shared by every measure call, so a caller must read its results before the
     * next call overwrites them.
     */
    public final MeasureState measureState = new MeasureState();
    public final WidgetContainer layoutContainer;

    public ConstraintMeasureHelper(WidgetContainer layoutContainer) {
        this.layoutContainer = layoutContainer;
    }

    /**
     * The measurer must be a ConstraintLayout.b_2 because of the cast below. Any other Measurer
     * makes the cast throw ClassCastException.
     */
    public final boolean measure(int layoutPass, LayoutWidget widget, Measurer measurer) {
        int[] dimensions = widget.dimensionModes;
        int widthType = dimensions[0];
        MeasureState state = measureState;
        state.widthMode = widthType;
        state.heightMode = dimensions[1];
        state.width = widget.getWidth();
        state.height = widget.getHeight();
        // Reset before every call so the returned flag reflects only this measurement.
        state.measuredFlag = false;
        state.layoutPass = layoutPass;

        boolean isWidthMatch = state.widthMode == 3;
        boolean isHeightMatch = state.heightMode == 3;
        // Set to 1 only when the width mode is 3 and the widget has a positive dimension ratio.
        // For example, mode 3 with ratio 1.5 gives 1, while mode 3 with ratio 0 gives 0.
        int widthCheck = isWidthMatch && widget.dimensionRatio > 0.0f ? 1 : 0;
        int heightCheck = isHeightMatch && widget.dimensionRatio > 0.0f ? 1 : 0;

        int[] matchModes = widget.matchConstraintModes;
        // A width mode of 3 with a positive ratio and match mode 4 reaches the measurer as mode 1.
        // The widget's own dimensionModes array is left unchanged.
        if (widthCheck != 0 && matchModes[0] == 4) {
            state.widthMode = 1;
        }
        if (heightCheck != 0 && matchModes[1] == 4) {
            state.heightMode = 1;
        }

        ConstraintLayout.b_2 cartItem = (ConstraintLayout.b_2) measurer;
        // After this call, the measured width, height and baseline are read back out of the shared
        // state.
        cartItem.b(widget, state);
        widget.setWidth(state.measuredWidth);
        widget.setHeight(state.measuredHeight);
        widget.hasBaseline = state.needsRedo;
        widget.baselineDistance = state.baseline;
        // hasBaseline ends up true only for a positive baseline: 12 gives true, 0 gives false.
        boolean hasBaseline = state.baseline > 0;
        widget.hasBaseline = hasBaseline;
        // Cleared so the shared state does not carry this pass number into later use.
        state.layoutPass = 0;
        return state.measuredFlag;
    }

    /**
     * Lays out this.layoutContainer, not the container argument. The argument is only resized and
     * has its minimums restored.
     */
    public final void performLayout(WidgetContainer container, int layoutPass, int width, int height) {
        int minWidth = container.minWidth;
        int minHeight = container.minHeight;

        // The minimums are zeroed while the new width and height are set, then restored from the
        // saved values.
        container.minWidth = 0;
        container.minHeight = 0;
        container.setWidth(width);
        container.setHeight(height);

        // Negative saved minimums are stored back as 0: a minimum of -5 becomes 0, while 40 stays
        // 40.
        int safeMinWidth = minWidth < 0 ? 0 : minWidth;
        container.minWidth = safeMinWidth;

        int safeMinHeight = minHeight < 0 ? 0 : minHeight;
        container.minHeight = safeMinHeight;

        WidgetContainer layoutContainer = this.layoutContainer;
        layoutContainer.layoutPass = layoutPass;
        layoutContainer.layout();
    }

    /**
     * Each child is added at most once, even when both of its dimensions use mode 3.
     */
    public final void collectMatchConstraintWidgets(WidgetContainer container) {
        ArrayList<LayoutWidget> pendingWidgets = this.pendingWidgets;
        pendingWidgets.clear();
        int childCount = container.children.size();
        for (int i = 0; i < childCount; i++) {
            LayoutWidget widget = container.children.get(i);
            int[] dimensions = widget.dimensionModes;
            boolean isWidth = dimensions[0] == 3;
            boolean isHeight = dimensions[1] == 3;
            boolean isMatchConstraint = isWidth || isHeight;
            if (isMatchConstraint) {
                pendingWidgets.add(widget);
            }
        }
        // Marks the measure graph so it is rebuilt before its next use.
        container.measureGraph.needsUpdate = true;
    }

    /**
     * Has no methods; measure relies on the concrete ConstraintLayout.b_2 type instead.
     */
    public interface Measurer {
    }

    /**
     * Carries the inputs (modes, size, pass) to the measurer and its outputs (measured size,
     * baseline, flags) back.
     */
    public static final class MeasureState {
        public int widthMode;
        public int heightMode;
        public int width;
        public int height;
        public int measuredWidth;
        public int measuredHeight;
        public int baseline;
        public boolean needsRedo;
        public boolean measuredFlag;
        public int layoutPass;
    }
}
