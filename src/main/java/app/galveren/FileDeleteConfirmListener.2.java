package app.galveren;

import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

/**
 * Removes the confirmed file row. Hiding the holder when it empties makes createPayload skip
 * files.
 */
public final class FileDeleteConfirmListener extends UiHelper.ClickListenerBase {
	
	public final FileDeleteClickListener clickListener;
	
	public FileDeleteConfirmListener(FileDeleteClickListener clickListener) {
		super();
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		clickListener.fragment.fileHolder.removeView(view);
		
		int lastIndex = clickListener.fragment.fileHolder.getChildCount();
		boolean hasChildren = lastIndex >= 1;
		clickListener.fragment.fileHolder.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
	}
}
