/*
 * Configures the shared LMS router activity. The activity supplies layout ids and a back-stack
 * name, and accepts responses only when the search model validates them. It hosts an LmsFragment
 * that builds headers and footers with the base builders and renders posts as LmsPostView. Back
 * presses go first to an open sliding menu, then to an LMS fragment. That fragment saves its
 * progress and, in one view mode, returns to its list. Only after that does default activity
 * handling run. The remaining lifecycle hooks are left empty.
 */
package bravitra.routers;

import android.os.Bundle;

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

public class BraviTraLMSRouter extends LmsRouterActivity {

    @Override
    public final String getActionBarTitle() {
        return BaseApplication.getStringOrEmpty(R.string.app_title);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_com_lms_router_default_layout;
    }

    @Override
    public final int getFrameId() {
        return R.id.Frm_LmsViewer;
    }

    @Override
    public final int getMenuResId() {
        // -1 stands for no menu resource, so no options menu is inflated for this router.
        return -1;
    }

    @Override
    public final int getProgressViewId() {
        return R.id.IncRouterLoading;
    }

    @Override
    public final boolean handleResponse(JSONObject json) {
        // Success of a response is decided entirely by RaldaLiaApp.searchModel.isValid.
        return RaldaLiaApp.searchModel.isValid(json);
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
    public final void onSubjectsMissing() {
        /** Do nothing */
    }

    @Override
    public final void onSubjectsUpdated() {
        /** Do nothing */
    }

    @Override
    public final void onRefreshView() {
        /** Do nothing */
    }

    @Override
    public final void onProfileUpdated() {
        /** Do nothing */
    }

    @Override
    public final String getBackStackName() {
        return "Amouzak_TempLmsRouter";
    }

    @Override
    public final BaseFragment createDefaultFragment() {
        return new LmsFragment();
    }


    @Override
    public final void onBackPressed() {
        /** Hide Sliding Menu if should */
        if (slidingMenu != null && slidingMenu.b()) {
            // When slidingMenu.b() is true, slidingMenu.d() is called and the fragment is not
            // consulted.
            this.slidingMenu.d();
        } else {
            /** Perform Current Fragment Process OnBackPressed */
            currentFragment = getCurrentFragment();
            boolean isLmsFragmentInstance = currentFragment instanceof LmsFragmentBase;
            if (isLmsFragmentInstance) {
                // Progress is saved before any navigation. If saveProgress throws IOException, the
                // press is dropped entirely: the view stays where it is and neither goBackToList
                // nor super.onBackPressed runs.
                try {
                    ((LmsFragmentBase) currentFragment).saveProgress();
                } catch (IOException e) {
                    return;
                }
                // viewMode is static, so it is shared by all LmsFragmentBase instances. Only the
                // value 2 keeps the press inside the fragment; any other value falls through to
                // default back handling.
                int viewsState = LmsFragmentBase.viewMode;
                if (viewsState == 2) {
                    ((LmsFragmentBase) currentFragment).goBackToList();
                    return;
                }
            }
            /*Perform default action*/
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home arrow is enabled, but no onOptionsItemSelected override is present here, so its
        // handling rests with the base router.
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Header and footer views come from the base builders, and posts render as LmsPostView.
     */
    public static class LmsFragment extends app.lms.LmsFragmentBase {

        @Override
        public final int getLayoutId() {
            return R.layout.fallon_messenger_fragment_component_viewer;
        }

        @Override
        public final android.view.View createFooterView(org.json.JSONObject question, boolean editable) {
            // Both views come straight from the base builders; editable is passed through, so the
            // builders decide what changes in edit mode.
            return this.buildFooterView(question, editable);
        }

        @Override
        public final android.view.View createHeaderView(org.json.JSONObject question, boolean editable) {
            return this.buildHeaderView(question, editable);
        }

        @Override
        public final void onLoadStarted() {
            /** Do nothing */
        }

        @Override
        public final void onLoadFinished() {
            /** Do nothing */
        }

        @Override
        public final MessagePostView decoratePostView(MessagePostView view) {
            return view;
        }

        @Override
        public final MessagePostView createPostView(org.json.JSONObject postJson) {
            // Every post in this fragment is rendered as an LmsPostView bound to the host context
            // and the post's JSON.
            return new LmsPostView(this.getHostContext(), postJson);
        }
    }
}
