/*
 * Runnable that passes its stored state, with the view held in the behavior's p reference, to u
 * when run, and does nothing if that view is gone.
 */
package app.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/** Moves the sheet's view to the given state. */
public final class SettleRunnable implements Runnable {
    public final SideSheetBehavior sheet;
    public final int state;

    public SettleRunnable(SideSheetBehavior sheet, int state) {
        this.sheet = sheet;
        this.state = state;
    }

    @Override
    public final void run() {
        SideSheetBehavior sheet = this.sheet;
        View view = (View) sheet.p.get();
        if (view != null) {
            sheet.u(view, state, false);
        }
    }
}
