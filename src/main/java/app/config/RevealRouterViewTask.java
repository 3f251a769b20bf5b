/*
 * Runnable that ends a screen swap on a SimpleRouterActivity by hiding its progress view and
 * showing routerContainer.
 */
package app.config;

import android.view.View;

public final class RevealRouterViewTask implements Runnable {

    public final SimpleRouterActivity activity;

    public RevealRouterViewTask(SimpleRouterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setProgressVisibility(View.INVISIBLE);
        activity.routerContainer.setVisibility(View.VISIBLE);
    }
}
