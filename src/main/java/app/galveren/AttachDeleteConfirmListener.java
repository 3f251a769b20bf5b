/*
 * Removes one attached-post row from the fragment's attach holder after the user confirms. It then
 * hides the holder when it is empty, so an empty attachment area takes no space.
 */
package app.galveren;

import android.content.DialogInterface;
import android.view.View;

import app.sida.ui.UiHelper;

public final class AttachDeleteConfirmListener extends UiHelper.ClickListenerBase {
	
	public final AttachDeleteClickListener clickListener;
	
	public AttachDeleteConfirmListener(AttachDeleteClickListener clickListener) {
		super();
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// The view field is set by AttachDeleteClickListener before the dialog is shown; it is the
		// row that was tapped.
		clickListener.submitListener.fragment.attachHolder.removeView(view);
		
		// Despite its name, this is the child count: after deleting the only row it is 0, so the
		// holder becomes GONE.
		int lastIndex = clickListener.submitListener.fragment.attachHolder.getChildCount();
		boolean hasChildren = lastIndex >= 1;
		clickListener.submitListener.fragment.attachHolder.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
	}
}
