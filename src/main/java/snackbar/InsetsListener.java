/*
 * Insets callback that copies insets.b(), c() and d() into bar fields m, n and o, calls bar.f()
 * and returns the same insets object.
 */
package snackbar;

import a1.q0_2;
import a1.s_2;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class InsetsListener implements s_2 {

    public final BaseTransientBottomBar bar;

    @Override
    public final q0_2 a(View view, q0_2 insets) {
        BaseTransientBottomBar baseTransientBottomBar = bar;
        baseTransientBottomBar.m = insets.b();
        baseTransientBottomBar.n = insets.c();
        baseTransientBottomBar.o = insets.d();
        baseTransientBottomBar.f();
        return insets;
    }

    public InsetsListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }
}
