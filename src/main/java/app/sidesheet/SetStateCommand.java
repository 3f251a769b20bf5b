/*
 * Moves a SideSheetBehavior to a requested state when performed, and rejects states 1 and 2 with
 * an IllegalArgumentException. When the behavior's p reference still holds a view, the move goes
 * through a SettleRunnable, either posted to that view or run at once. Otherwise the state is
 * handed to the behavior's t method. perform returns true whenever it does not throw.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import commands.ViewCommand;
import text.StringConcat;
import viewsupport.ViewSupport;

import java.lang.ref.Reference;

/**
 * {@link ViewCommand} that moves the given {@link SideSheetBehavior} to a state.
 */
public final class SetStateCommand implements ViewCommand {
    public final SideSheetBehavior behavior;
    public final int state;

    public SetStateCommand(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view) {
        SideSheetBehavior behavior = this.behavior;
        int state = this.state;
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException(StringConcat.concat(new StringBuilder("STATE_"),
                    state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        // If the reference is null or cleared, no settle runs and the state goes straight to t.
        Reference viewRef = behavior.p;
        if (viewRef != null && viewRef.get() != null) {
            View sheetView = (View) behavior.p.get();
            SettleRunnable settle = new SettleRunnable(behavior, state);
            ViewParent parent = sheetView.getParent();
            // Wait for a pending layout before settling
            if (parent != null && parent.isLayoutRequested() && ViewSupport.LayoutChecks.isLaidOut(sheetView)) {
                sheetView.post(settle);
            } else {
                settle.run();
            }
        } else {
            behavior.t(state);
        }
        return true;
    }
}
