/*
 * Opens a yes/no confirmation dialog when an attached-post row is tapped, giving the confirm
 * handler that row so it can be removed. The listener reaches the fragment, and through it the
 * host activity and the attach holder, via the submit listener that created the row.
 */
package app.galveren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;
import ir.apgol.sidaassistant.R;

public final class AttachDeleteClickListener implements View.OnClickListener {
	
	public final AttachPostSubmitListener submitListener;
	
	public AttachDeleteClickListener(AttachPostSubmitListener submitListener) {
		super();
		this.submitListener = submitListener;
	}
	
	@Override
	public final void onClick(View view) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(submitListener.fragment.getHostActivity());
		builder.setIcon(R.drawable.img_clipart_trash);
		builder.setTitle(R.string.str_confirm_deletion);
		builder.setMessage("Delete This Attachment?");
		
		// The tapped row is handed to the confirm listener through its view field, since the
		// dialog callback only receives the dialog, not the row.
		UiHelper.ClickListenerBase rListener = new AttachDeleteConfirmListener(this);
		rListener.view = view;
		builder.setPositiveButton(R.string.str_yes, rListener);
		// Back press or an outside tap closes the dialog without deleting anything.
		builder.setCancelable(true);
		
		DialogInterface.OnClickListener nListener = new AttachDeleteCancelListener();
		builder.setNegativeButton(R.string.str_no, nListener);
		
		builder.create().show();
	}
}
