/*
 * Dialog button listener that only cancels the dialog; submitAnswers uses it for the retry button
 * of its no-connection warning.
 */
package app.question;

import android.content.DialogInterface;

public final class RetryCancelListener implements DialogInterface.OnClickListener {

                public RetryCancelListener() {
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }
