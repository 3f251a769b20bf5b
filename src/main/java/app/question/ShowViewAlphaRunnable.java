/*
 * Restores a view to full opacity; ChoiceClickListener posts it to end the dim flash after a link
 * changes.
 */
package app.question;

import android.view.View;

public final class ShowViewAlphaRunnable implements Runnable {

        public final View view;

        public ShowViewAlphaRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setAlpha(1);
        }
    }
