/*
 * Click listener whose taps do nothing at all.
 */
package app.question;

import android.view.View;

public final class NoOpClickListenerA implements View.OnClickListener {

                @Override
                public void onClick(View view) {
                }
            }
