/*
 * Click listener for a post's reply button that only shows a long toast with fixed text.
 */
package app.messenger;

import android.view.View;

import app.paths.BaseApplication;

public final class ReplayPostClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        BaseApplication.showLongToast("Replay TO This Post");
    }
}
