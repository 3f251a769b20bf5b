/*
 * Click listener that shows the holder container's popup at the clicked view, using the holder's
 * tag converted to text.
 */
package app.messenger;

import android.view.View;

public final class ContainerClickHandler implements View.OnClickListener {

    public final MessagePostView holder;

    public ContainerClickHandler(MessagePostView postView) {
        this.holder = postView;
    }

    @Override
    public final void onClick(View view) {
        holder.getContainer().showPopup(view, holder.getTag().toString());
    }
}
