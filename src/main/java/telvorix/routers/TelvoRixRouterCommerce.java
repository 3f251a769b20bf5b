/*
 * Commerce router activity that supplies app resources and fragment factories to CommerceActivity.
 * Its default fragment is a cart viewer that renders posts as CommercePostView, with detail and
 * purchase screens taken from the nested subclasses. Back goes to the sliding menu first, then to
 * the viewer fragment, then to the base class. A server response counts as handled when the social
 * model accepts it, and the purchase screen prefills its coupon field from a stored file.
 */
package telvorix.routers;

import android.os.Bundle;
import android.view.MenuItem;

import affiliation.CartFragment;
import affiliation.CartViewerFragment;
import affiliation.CommerceActivity;
import affiliation.CommercePostView;
import affiliation.PurchaseFragment;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.messenger.MessagePostView;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class TelvoRixRouterCommerce extends CommerceActivity {

    @Override
    public BaseFragment createConfig() {
        // createConfig and createDefaultFragment each return a new CommerceViewerFragment.
        return new CommerceViewerFragment();
    }

    @Override
    public void onSubjectsUpdated() {

    }

    @Override
    public String getBackStackName() {
        return "Amouzak_TempCommerceRouter";
    }

    @Override
    public int getFrameId() {
        return R.id.Frm_CommerceViewer;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fallon_com_commerce_router_default_layout;
    }

    @Override
    public int getMenuResId() {
        return -1;
    }

    @Override
    public String getActionBarTitle() {
        return BaseApplication.getStringOrEmpty(R.string.app_title);
    }

    @Override
    public void onSynced() {

    }

    @Override
    public BaseFragment createDefaultFragment() {
        return new CommerceViewerFragment();
    }

    @Override
    public boolean handleResponse(JSONObject json) {
        return RaldaLiaApp.socialModel.isValid(json);
    }

    @Override
    public String formatRequest(String communicationMethod, String URL, JSONObject json) {
        // Returns null for every request; this router does no request formatting.
        return null;
    }

    @Override
    public int getProgressViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public void onBackPressed() {
        // When slidingMenu exists and b() is true, c() is called and back stops there.
        if (slidingMenu != null && slidingMenu.b()) {
            slidingMenu.c();
            return;
        }
        BaseFragment result = getCurrentFragment();
        if (result instanceof CommerceViewerFragment) {
            CommerceViewerFragment cartFragment = (CommerceViewerFragment) result;
            // A true result means the viewer handled back itself, so the activity does not pop or
            // close.
            if (cartFragment.handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void setupSlidingMenu() {

    }

    @Override
    public void onMenuStateChanged() {

    }

    @Override
    public void logNavigation(String navActivitySplashScreen) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the base setup the title becomes str_commerce, and Up is enabled so the home item
        // reaches onOptionsItemSelected.
        getActionBar().setTitle(R.string.str_commerce);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it follows the same menu, fragment and stack
        // order.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Viewer fragment that gives CartFragment the commerce layout, the commerce post views and the
     * child fragment types.
     */
    public static class CommerceViewerFragment extends CartFragment {

        @Override
        public MessagePostView createPostView(JSONObject json) {
            return new CommercePostView(getHostContext(), json);
        }

        @Override
        public MessagePostView decoratePostView(MessagePostView view) {
            return view;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fallon_messenger_fragment_component_viewer;
        }

        @Override
        public void clearHeader() {

        }

        @Override
        public CartViewerFragment createDetailsFragment() {
            return new CommerceDetailsFragment();
        }

        @Override
        public PurchaseFragment createTextFragment() {
            return new CommerceTextFragment();
        }
    }

    public static class CommerceDetailsFragment extends CartViewerFragment {
    }

    public static class CommerceTextFragment extends PurchaseFragment {
        @Override
        public void onLayoutInflated() {
            // The base inflation step runs before the coupon prefill.
            super.onLayoutInflated();

            String text = RaldaLiaApp.storage.readFilesDirText("affic.dat");
            // Skipped when the file yields null or couponInput is still null, so the field is then
            // left as inflated.
            if (text != null && couponInput != null) {
                couponInput.setText(text);
            }
        }
    }
}
