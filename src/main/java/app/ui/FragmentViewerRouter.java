/*
 * Fragment host activity whose page API and session object are chosen from static fields shared by
 * all instances, so those fields must be set before these getters run. getApi prefers cachedPage,
 * then maps pageKey to one of four app-wide models by class name; getSession prefers cachedRouter,
 * then looks up routerKey by module name, falling back to the profile model. handleResponse passes
 * validation to whichever session getSession resolves. The remaining hooks return null, -1 or do
 * nothing, so no default fragment, title or menu is supplied here.
 */
package app.ui;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.config.ExamApiBase;
import app.config.FragmentRouterActivity;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class FragmentViewerRouter extends FragmentRouterActivity
{
    /**
     * Being static, these values outlive any single activity instance until something reassigns
     * them.
     */
    public static ExamApiBase cachedPage;
    public static DownloadItemBase cachedRouter;
    public static String routerKey;
    public static String pageKey;

    @Override
    public final BaseFragment createDefaultFragment() { return null; }

    @Override
    public String getBackStackName() { return "Fragment-Viewer-Router"; }

    @Override
    public final String getActionBarTitle() { return null; }

    @Override
    public final int getFrameId() { return R.id.Fallon_Frame_Layout; }

    @Override
    public final int getLayoutResId() { return R.layout.fallon_layout_fragment; }

    @Override
    public final int getProgressViewId() { return -1; }

    @Override
    public final int getMenuResId() { return -1; }

    @Override
    public final void setupSlidingMenu() { }

    @Override
    public final void onMenuStateChanged() { }

    @Override
    public final void onProfileUpdated() { }

    @Override
    public final ExamApiBase getApi()
    {
        if (cachedPage != null) return cachedPage;
        // No key gives serverModel by default; a key matching none of the four class names gives
        // null, so callers of getApi can receive null.
        if (pageKey == null) return RaldaLiaApp.serverModel;
        if (pageKey.equals(RaldaLiaApp.fileModel.getClassName())) return RaldaLiaApp.fileModel;
        if (pageKey.equals(RaldaLiaApp.httpModel.getClassName())) return RaldaLiaApp.httpModel;
        if (pageKey.equals(RaldaLiaApp.cacheModel.getClassName())) return RaldaLiaApp.cacheModel;
        if (pageKey.equals(RaldaLiaApp.serverModel.getClassName())) return RaldaLiaApp.serverModel;
        return null;
    }

    @Override
    public final DownloadItemBase getSession()
    {
        if (cachedRouter != null) return cachedRouter;
        if (routerKey != null) return RaldaLiaApp.findModuleByName(routerKey);
        // Only reached when both cachedRouter and routerKey are null.
        return RaldaLiaApp.profileModel;
    }

    @Override
    public String buildMessage(String section, String module, String lesson) { return null; }

    @Override
    public String formatRequest(String section, String module, JSONObject message) { return null; }

    @Override
    public final boolean handleResponse(JSONObject json)
    {
        return getSession().isValid(json);
    }
}
