package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;
import ir.apgol.sidaassistant.R;

/**
 * Asks before a file row is removed.
 */
public final class FileDeleteClickListener implements View.OnClickListener {
	
	public final SendMessageFragment fragment;

	public FileDeleteClickListener(SendMessageFragment frag) {
		super();
		fragment = frag;
	}

	@Override
	public final void onClick(View view) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostActivity());
		builder.setIcon(R.drawable.img_clipart_trash);
		builder.setTitle(R.string.str_confirm_deletion);
		builder.setMessage("Delete This File?");
		
		UiHelper.ClickListenerBase rListener = new FileDeleteConfirmListener(this);
		// The tapped row is handed over so the confirm step knows which row to remove.
		rListener.view = view;
		builder.setPositiveButton(R.string.str_yes, rListener);
		// Back or an outside tap closes the dialog and keeps the row.
		builder.setCancelable(true);
		
		DialogInterface.OnClickListener nListener = new FileDeleteCancelListener();
		builder.setNegativeButton(R.string.str_no, nListener);
		
		builder.create().show();
	}
}
