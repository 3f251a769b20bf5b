/*
 * On a tap, swaps the slot's contents for a counter built by the post, starting at its minCount
 * when positive or else its step, and stores that count in the cart through socialModel.
 */
package affiliation;

import android.view.View;
import android.widget.LinearLayout;

import app.config.RaldaLiaApp;
import app.messenger.NumberPicker;

public final class CartItemClickListener implements View.OnClickListener {
    public final CommercePostView item;

    public CartItemClickListener(CommercePostView post) {
        super();
        item = post;
    }

    @Override
    public void onClick(View view) {
        LinearLayout holderView = (LinearLayout) view;

        // A NumberPicker already in first place means a counter is showing, so later taps keep its
        // count.
        if (holderView.getChildCount() >= 1 && holderView.getChildAt(0) instanceof NumberPicker)
            return;
        holderView.removeAllViews();

        CommercePostView post = item;
        float countValue = (post.minCount > 0) ? post.minCount : post.step;

        View picker = post.createCounter(countValue);
        holderView.addView(picker);

        RaldaLiaApp.socialModel.updateCartItem(post.postCode, countValue);

    }
}
