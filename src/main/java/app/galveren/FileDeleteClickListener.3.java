package app.galveren;

import android.app.AlertDialog;
import android.view.View;

import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

/**
 * File-click handler that opens the delete dialog for a file attachment.
 */
public final class FileDeleteClickListener implements View.OnClickListener {
    public final ScheduledPostEditor editor;

    /**
     * Accepts only SendQuestionFragment but stores it as the base editor type.
     */
    public FileDeleteClickListener(SendQuestionFragment editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View clickedView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(editor.getHostActivity());
        builder.setIcon(R.drawable.img_clipart_trash);
        builder.setTitle(R.string.str_confirm_deletion);
        builder.setMessage("Delete This File?");
        UiHelper.ClickListenerBase confirmListener = new ConfirmFileRemoveListener();
        confirmListener.view = clickedView;
        builder.setPositiveButton(R.string.str_yes, confirmListener);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.str_no, new FileDialogDismissListener());
        builder.create().show();
    }
}
