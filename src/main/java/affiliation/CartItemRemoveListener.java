package affiliation;

import android.view.View;

public final class CartItemRemoveListener implements View.OnClickListener {
    public final CommercePostView item;

    public CartItemRemoveListener(CommercePostView post) {
        super();
        item = post;
    }

    /**
     * The container must be a CommerceActivity; otherwise this cast throws.
     */
    @Override
    public void onClick(View view) {
        ((CommerceActivity) item.getContainer()).logNavigation(item.postCode);
    }
}
