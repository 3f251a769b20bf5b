package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

/**
 * Tapping a file row asks for confirmation before the row is removed from the file holder of the
 * exam, message or question editor.
 */
public final class FileDeleteClickListener implements View.OnClickListener {
    public final SendExamFragment outer;
    public final SendMessageFragment fragment;
    public final ScheduledPostEditor editor;

    public FileDeleteClickListener(SendExamFragment outer) {
        super();
        this.outer = outer;
        this.fragment = null;
        this.editor = outer;
    }

    public FileDeleteClickListener(SendMessageFragment frag) {
        super();
        this.outer = null;
        fragment = frag;
        this.editor = frag;
    }

    /**
     * Accepts only SendQuestionFragment but stores it as the base editor type.
     */
    public FileDeleteClickListener(SendQuestionFragment editor) {
        this.outer = null;
        this.fragment = null;
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder confirmation = new AlertDialog.Builder(editor.getHostActivity());

        confirmation.setIcon(R.drawable.img_clipart_trash);
        confirmation.setTitle(R.string.str_confirm_deletion);
        confirmation.setMessage("Delete This File?");

        // The exam and message editors remove the row from their fileHolder; the question
        // editor's row is removed from whatever holder it sits in.
        UiHelper.ClickListenerBase yesListener = editor instanceof SendQuestionFragment ? new ConfirmFileRemoveListener() : new FileDeleteConfirmListener(this);
        // The Yes listener removes whatever row is in this field, so it must be the tapped view.
        yesListener.view = v;

        confirmation.setPositiveButton(R.string.str_yes, yesListener);
        // Back or an outside tap dismisses the prompt without deleting anything.
        confirmation.setCancelable(true);

        DialogInterface.OnClickListener noListener = outer != null ? new FileDismissListener() : fragment != null ? new FileDeleteCancelListener() : new FileDialogDismissListener();
        confirmation.setNegativeButton(R.string.str_no, noListener);

        final AlertDialog dialog = confirmation.create();
        dialog.show();
    }
}
