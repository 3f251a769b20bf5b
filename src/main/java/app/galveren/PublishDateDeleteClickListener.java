package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

/**
 * Click listener for removing a single publish date row.
 */
public final class PublishDateDeleteClickListener implements View.OnClickListener {
    public final ScheduledPostEditor editor;

    public PublishDateDeleteClickListener(ScheduledPostEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View clickedView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(editor.getHostActivity());
        builder.setIcon(R.drawable.img_clipart_trash);
        builder.setTitle(R.string.str_confirm_deletion);
        builder.setMessage("Delete This Publish Date?");

        UiHelper.ClickListenerBase confirmListener = new UiHelper.ClickListenerBase() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                PublishDateDeleteClickListener parentListener = PublishDateDeleteClickListener.this;
                // Removing the last row sets the container to GONE. collectPublishDates reads only
                // a visible container, so it then returns null.
                parentListener.editor.dateContainer.removeView(view);
                int childCount = parentListener.editor.dateContainer.getChildCount();
                int visibility = childCount >= 1 ? View.VISIBLE : View.GONE;
                parentListener.editor.dateContainer.setVisibility(visibility);
            }
        };
        confirmListener.view = clickedView;
        builder.setPositiveButton(R.string.str_yes, confirmListener);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.str_no, new PublishDateDialogDismissListener());
        builder.create().show();
    }
}
