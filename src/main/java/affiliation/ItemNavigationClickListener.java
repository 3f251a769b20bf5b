/*
 * Forwards a click to the post's container, which must be a CommerceActivity or the cast throws,
 * to log navigation for the post's code.
 */
package affiliation;

import android.view.View;

public final class ItemNavigationClickListener implements View.OnClickListener {
    public final CommercePostView item;

    public ItemNavigationClickListener(CommercePostView post) {
        super();
        item = post;
    }

    @Override
    public void onClick(View view) {
        ((CommerceActivity) item.getContainer()).logNavigation(item.postCode);
    }
}
