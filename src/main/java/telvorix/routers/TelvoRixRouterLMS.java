/*
 * LMS router activity that fills in the resource and hook methods of LmsRouterActivity, with
 * LmsViewerFragment as its default screen. The search model decides whether a server response
 * counts as handled. Back first defers to the sliding menu. Otherwise an LMS fragment saves its
 * progress before any navigation, and view mode 2 takes it back to its list in place of the
 * default back.
 */
package telvorix.routers;

import android.os.Bundle;
import android.view.View;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.lms.LmsFragmentBase;
import app.lms.LmsPostView;
import app.lms.LmsRouterActivity;
import app.messenger.MessagePostView;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

import java.io.IOException;

import org.json.JSONObject;

public class TelvoRixRouterLMS extends LmsRouterActivity {

    @Override
    public BaseFragment createDefaultFragment() {
        return new LmsViewerFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fallon_com_lms_router_default_layout;
    }

    @Override
    public int getProgressViewId() {
        return R.id.IncRouterLoading;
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
    public int getFrameId() {
        return R.id.Frm_LmsViewer;
    }

    @Override
    public String getBackStackName() {
        return "Amouzak_TempLmsRouter";
    }

    @Override
    public boolean handleResponse(JSONObject json) {
        return RaldaLiaApp.searchModel.isValid(json);
    }

    @Override
    public void setupSlidingMenu() {

    }

    @Override
    public void onMenuStateChanged() {

    }

    @Override
    public void onSubjectsMissing() {

    }

    @Override
    public void onSubjectsUpdated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only Up is enabled here; unlike the commerce router, no title is set.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // If slidingMenu exists and b() is true, only d() runs.
        if (slidingMenu != null && slidingMenu.b()) {
            slidingMenu.d();

        } else {
            // The current fragment is stored in the inherited currentFragment field before it is
            // type-checked.
            currentFragment = getCurrentFragment();
            if (currentFragment instanceof LmsFragmentBase) {
                try {
                    ((LmsFragmentBase) currentFragment).saveProgress();
                } catch (IOException e) {
                    // Back does not navigate when saving fails.
                    return;
                }
                // viewMode is a static on LmsFragmentBase; value 2 calls goBackToList, and any
                // other value uses the default back.
                if (LmsFragmentBase.viewMode == 2) {
                    ((LmsFragmentBase) currentFragment).goBackToList();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRefreshView() {

    }

    @Override
    public void onProfileUpdated() {

    }

    /**
     * Default LMS fragment: posts render as LmsPostView, and header and footer views come from the
     * base class builders.
     */
    public static class LmsViewerFragment extends LmsFragmentBase {

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadFinished() {

        }

        @Override
        public MessagePostView createPostView(JSONObject json) {
            return new LmsPostView(getHostContext(), json);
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
        public View createHeaderView(JSONObject json, boolean isCurrent) {
            return buildHeaderView(json, isCurrent);
        }

        @Override
        public View createFooterView(JSONObject json, boolean isCurrent) {
            return buildFooterView(json, isCurrent);
        }
    }
}
