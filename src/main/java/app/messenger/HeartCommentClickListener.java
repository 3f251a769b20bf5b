/*
 * Click listener for a comment's heart icon that only shows a long toast with fixed text.
 */
package app.messenger;

import android.view.View;

import app.paths.BaseApplication;

public final class HeartCommentClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        BaseApplication.showLongToast("Heart This Comment");
    }
}
