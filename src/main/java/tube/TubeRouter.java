/*
 * Concrete Tube router: it fills in TubeActivity's hooks with the LMS router layout, its frame,
 * loading view and a fixed back-stack name. Both the root screen and the default screen are a new
 * ContainerRouter. There is no child router and no menu, and a server response counts as handled
 * only when notifyModel.isValid accepts it.
 */
package tube;

import app.config.BaseFragment;
import app.config.RaldaLiaApp;
import app.paths.BaseApplication;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

/**
 * The concrete Tube router: the LMS router layout, with ContainerRouter as its root screen.
 * Menu, subject and profile hooks are left empty.
 */
public class TubeRouter extends TubeActivity {

  @Override
  public final BaseTubeRouter createChildRouter() {
    // No child router screen exists.
    return null;
  }

  @Override
  public final BaseFragment createRootFragment() {
    return new ContainerRouter();
  }

  @Override
  public final BaseFragment createDefaultFragment() {
    // Each call builds a separate ContainerRouter through createRootFragment.
    return createRootFragment();
  }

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
  public final int getProgressViewId() {
    return R.id.IncRouterLoading;
  }

  @Override
  public final int getMenuResId() {
    // Returns -1 instead of a menu resource id.
    return -1;
  }

  @Override
  public final String getBackStackName() {
    return "Tube_TempRouter";
  }

  @Override
  public final boolean handleResponse(JSONObject json) {
    // The result is notifyModel's validity check on the response JSON.
    return RaldaLiaApp.notifyModel.isValid(json);
  }

  @Override
  public final void setupSlidingMenu() {}

  @Override
  public final void onMenuStateChanged() {}

  @Override
  public final void onProfileUpdated() {}
}
