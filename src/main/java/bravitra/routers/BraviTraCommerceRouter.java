/*
 * Configures the shared commerce activity for this app. The activity supplies layout, frame,
 * progress view and back-stack name, and uses the social model to validate responses. It shows a
 * cart fragment that creates the detail, purchase and post views. Most lifecycle hooks are left
 * empty. On back, an open sliding menu is handled first, then the commerce fragment, and only then
 * default handling. The purchase screen pre-fills its coupon field from a text file in the app's
 * files directory.
 */
package bravitra.routers;

import android.os.Bundle;
import android.view.MenuItem;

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

public class BraviTraCommerceRouter extends CommerceActivity {

    @Override
    public final String getActionBarTitle() {
        return BaseApplication.getStringOrEmpty(R.string.app_title);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_com_commerce_router_default_layout;
    }

    @Override
    public final int getFrameId() {
        return R.id.Frm_CommerceViewer;
    }

    @Override
    public final int getMenuResId() {
        // -1 stands for no menu resource; this screen inflates no options menu of its own.
        return -1;
    }

    @Override
    public final int getProgressViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public final boolean handleResponse(JSONObject json) {
        // A response counts as handled exactly when RaldaLiaApp.socialModel.isValid accepts the
        // JSON, so that model's rules decide success here.
        return RaldaLiaApp.socialModel.isValid(json);
    }

    @Override
    public final String formatRequest(String fallonAddress, String model, JSONObject params) {
        // No request string is built here, so callers of formatRequest get null for this router.
        return null;
    }

    @Override
    public final void setupSlidingMenu() {
        /** do nothing */
    }

    @Override
    public final void onMenuStateChanged() {
        /** do nothing */
    }

    @Override
    public final void onSynced() {
        /** Do nothing */
    }

    @Override
    public final void onSubjectsUpdated() {
        /** Do nothing */
    }

    @Override
    public final void onProfileUpdated() {
        /** Do nothing */
    }

    @Override
    public final void logNavigation(String screenName) {
        /** Do nothing */
    }

    @Override
    public final String getBackStackName() {
        return "Amouzak_TempCommerceRouter";
    }

    @Override
    public final BaseFragment createDefaultFragment() {
        // createDefaultFragment and createConfig each return a new CommerceFragment, so both entry
        // paths show the same cart screen.
        return new CommerceFragment();
    }

    @Override
    public final BaseFragment createConfig() {
        return new CommerceFragment();
    }

    @Override
    public final void onBackPressed() {
        // When slidingMenu.b() is true, slidingMenu.c() is called and the press stops there,
        // before any fragment sees it.
        if (slidingMenu != null && slidingMenu.b()) {
            this.slidingMenu.c();
            return;
        }
        /** Let the commerce fragment consume the event first */
        BaseFragment currentFragment = getCurrentFragment();
        // super.onBackPressed runs when the current fragment is not a CommerceFragment, or when
        // its handleBackPress returns false. A true return means the fragment consumed the press.
        if (!(currentFragment instanceof CommerceFragment) || !((CommerceFragment) currentFragment).handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().setTitle(R.string.str_commerce);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow, enabled in onCreate, takes the same path as the hardware
        // back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public static class CommerceFragment extends affiliation.CartFragment {

        @Override
        public final int getLayoutId() {
            return R.layout.fallon_messenger_fragment_component_viewer;
        }

        @Override
        public final void clearHeader() {
            /** Do nothing */
        }

        @Override
        public final CartViewerFragment createDetailsFragment() {
            // The details view is a CartViewerFragment subclass that adds nothing, so the base
            // viewer behavior is used unchanged.
            return new BraviTraCommerceRouter.CommerceStubFragment();
        }

        @Override
        public final PurchaseFragment createTextFragment() {
            return new CommerceInfoFragment();
        }

        @Override
        public final MessagePostView decoratePostView(MessagePostView view) {
            return view;
        }

        @Override
        public final MessagePostView createPostView(JSONObject postJson) {
            return new CommercePostView(this.getHostContext(), postJson);
        }
    }

    public static class CommerceStubFragment extends affiliation.CartViewerFragment {

    }

    public static class CommerceInfoFragment extends affiliation.PurchaseFragment {

        @Override
        public final void onLayoutInflated() {
            super.onLayoutInflated();
            // readFilesDirText reads "affic.dat" from the files directory. The text is copied into
            // the coupon field only when it is non-null and the base class has set couponInput
            // during inflation.
            String amoVal = RaldaLiaApp.storage.readFilesDirText("affic.dat");
            if (amoVal != null && couponInput != null) {
                this.couponInput.setText(amoVal);
            }
        }
    }
}
