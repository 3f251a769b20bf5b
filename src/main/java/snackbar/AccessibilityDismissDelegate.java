package snackbar;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Offers accessibility services a dismiss action on the bar and marks its node as dismissable.
 */
public final class AccessibilityDismissDelegate extends a1.a {
    public final BaseTransientBottomBar bar;

    public AccessibilityDismissDelegate(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public final void d(View view, b1.g_2 info) {
        this.a_3.onInitializeAccessibilityNodeInfo(view, info.a_3);
        // 1048576 is the accessibility dismiss action
        info.a(1048576);
        info.a_3.setDismissable(true);
    }

    @Override
    public final boolean g(View view, int action, Bundle bundle) {
        // Other actions go to the default handling; dismiss calls bar.a() and reports itself
        // handled.
        if (action != 1048576) {
            return super.g(view, action, bundle);
        }
        bar.a();
        return true;
    }
}
