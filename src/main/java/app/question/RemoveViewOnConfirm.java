/*
 * When the dialog is confirmed, removes the listener's view from its LinearLayout parent and hides
 * that parent once it has no children left.
 */
package app.question;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import app.sida.ui.UiHelper;

public final class RemoveViewOnConfirm extends UiHelper.ClickListenerBase {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                LinearLayout parentLayout = (LinearLayout) view.getParent();
                parentLayout.removeView(view);

                parentLayout.setVisibility(parentLayout.getChildCount() < 1 ? View.GONE : View.VISIBLE);
            }
        }
