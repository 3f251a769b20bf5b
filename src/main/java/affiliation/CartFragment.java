package affiliation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.config.RaldaLiaApp;
import app.config.PostListFragment;
import app.sida.ui.ItemDatabase;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The commerce routers' first screen: the products of the commerce store (the priced items the
 * sync brought), each a CommercePostView. Two buttons under the list open the cart
 * (createDetailsFragment), whose checkout is createTextFragment, and the affiliations; each opens
 * over the list, and back returns to it.
 */
public abstract class CartFragment extends PostListFragment {

    public abstract CartViewerFragment createDetailsFragment();

    public abstract PurchaseFragment createTextFragment();

    // Called once a screen over the list has been closed
    public abstract void clearHeader();

    @Override
    public void onViewReady() {
        super.onViewReady();
        Button cartButton = new Button(getActivity());
        cartButton.setText(R.string.str_shopping_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(createDetailsFragment(), "cart_view");
            }
        });
        inputContainer.addView(cartButton);
        Button affiliationsButton = new Button(getActivity());
        affiliationsButton.setText(R.string.str_affiliations_list);
        affiliationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new AffiliationsFragment(), "affiliations_view");
            }
        });
        inputContainer.addView(affiliationsButton);
        showProducts();
    }

    public final void showProducts() {
        ItemDatabase database = RaldaLiaApp.socialModel.database;
        setPosts(database == null ? null : database.listItems(ItemDatabase.contentLike("\"price\"")), null);
    }

    /**
     * Closes the screen shown over the list, if any, and redraws the list with the cart's counts.
     * False lets the router handle back.
     */
    public boolean handleBackPress() {
        FragmentManager manager = getParentFragmentManager();
        if (rootLayout == null || manager.findFragmentById(rootLayout.getId()) == null) {
            return false;
        }
        manager.popBackStack();
        clearHeader();
        showProducts();
        return true;
    }

    @Override
    public View createEmptyView() {
        return UiHelper.createErrorView(getActivity(), R.string.str_no_products);
    }

    // A pull on the list reads the products again
    @Override
    public Runnable createReloadTask() {
        return new Runnable() {
            @Override
            public void run() {
                showProducts();
                scrollView.resetRefreshLayout();
            }
        };
    }

    @Override
    public void openChat(JSONObject item) {
    }

    @Override
    public void onPostSent(JSONObject post) {
    }

    @Override
    public void onPostUpdated(JSONObject post, JSONObject item) {
    }

    @Override
    public void onBeforeRefresh() {
    }

    @Override
    public void bindReplyHeader(TextView title, TextView subtitle, JSONObject item) {
    }
}
