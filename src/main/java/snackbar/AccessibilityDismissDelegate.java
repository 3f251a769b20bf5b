/*
 * Accessibility delegate that exposes a dismiss action on a view and performs it by dismissing the
 * given BaseTransientBottomBar; other actions go to the default handling.
 */
package snackbar;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class AccessibilityDismissDelegate extends AccessibilityDelegateCompat {
    public final BaseTransientBottomBar bar;

    public AccessibilityDismissDelegate(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        // super runs first so the default node info is kept, with the dismiss action and flag
        // added on top.
        super.onInitializeAccessibilityNodeInfo(view, info);
        // 1048576 is the accessibility dismiss action
        info.addAction(1048576);
        // The dismissable flag is set on the platform node reached through unwrap, alongside the
        // action above.
        info.unwrap().setDismissable(true);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Other actions go to the default handling; dismiss calls bar.dismiss() and reports itself
        // handled.
        if (action != 1048576) {
            return super.performAccessibilityAction(view, action, bundle);
        }
        bar.dismiss();
        return true;
    }
}
