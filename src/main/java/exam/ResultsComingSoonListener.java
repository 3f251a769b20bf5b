/*
 * A click listener that only shows a fixed long toast message about the results.
 */
package exam;

import android.view.View;

import app.paths.BaseApplication;

public final class ResultsComingSoonListener implements View.OnClickListener {
    @Override
    public final void onClick(View button) {
        BaseApplication.showLongToast("Will Show Results( next version )");
    }
}
