package tube;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.config.RaldaLiaApp;
import app.paths.DeviceUtils;
import app.sida.ui.ItemDatabase;
import app.sida.ui.UiHelper;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import raldalia.com_tube.TubePostView;

/**
 * The Tube root screen. It shows the item TubeActivity.currentChannelId names: with none, the
 * channels; a channel (pulled again from the server) or folder as the list of what it holds; a
 * post as its full page. A tap on a
 * row makes that row's code current and rebuilds this screen (TubePostView.onSingleTap).
 */
public class ContainerRouter extends BaseFragment implements AppSession {
  public LinearLayout holder;

  @Override
  public int getLayoutId() {
    return R.layout.fallon_layout_linear;
  }

  @Override
  public void onLayoutInflated() {
    holder = findViewByIdCompat(R.id.Fallon_Layout_Linear);
    // TubeActivity leaves back to this screen: it steps up from a channel, folder or post, and on
    // the channels list it closes the router (popping the router's back stack would only leave an
    // empty frame).
    holder.setFocusableInTouchMode(true);
    holder.requestFocus();
    holder.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event.getAction() != KeyEvent.ACTION_UP) return true;
        if (isAtRoot()) {
          getHostActivity().finish();
          return true;
        }
        resetState();
        if (isAtRoot()) ((TubeActivity) getHostActivity()).clearState();
        return true;
      }
    });
    TubeActivity router = (TubeActivity) getHostActivity();
    ChannelSyncRouter model = RaldaLiaApp.notifyModel;
    String cid = TubeActivity.currentChannelId;
    JSONObject item = model.getItem(cid);
    if (item != null && !ChannelSyncRouter.isChannelDiscussion(item) && !ChannelSyncRouter.isFolderCategory(item)) {
      TubePostView post = new TubePostView(router);
      post.fullView = true;
      post.initFromJson(item, false, DownloadItemBase.isWriter(null, item));
      holder.addView(post);
      return;
    }
    // A channel shown is pulled again (ChannelUpdateCallback keeps what the server has now).
    if (ChannelSyncRouter.isChannelDiscussion(item) && DeviceUtils.isNetworkConnected()) {
      ApiClientBase.createTaskWithCallback(new ChannelUpdateCallback(router, null, cid)).execute(TubeApi.subjectFilePath(cid));
    }
    showItems();
  }

  /**
   * Lists what the current channel or folder holds, or the channels; drawn again on each
   * refresh_current_view (TubeActivity sends it after a sync and after the shown channel's pull).
   */
  public void showItems() {
    holder.removeAllViews();
    TubeActivity router = (TubeActivity) getHostActivity();
    String cid = TubeActivity.currentChannelId;
    // A channel or folder holds the items that name it as discussion or category.
    String where = cid == null ? ItemDatabase.categoryWhere("channels")
        : "(" + ItemDatabase.discussionWhere(cid) + " OR " + ItemDatabase.categoryWhere(cid) + ") AND NOT " + ItemDatabase.codeWhere(cid);
    JSONObject[] items = RaldaLiaApp.notifyModel.database.listItems(where);
    if (items == null || items.length == 0) {
      holder.addView(UiHelper.createNoPostErrorView(router, "No Posts", " "));
      return;
    }
    for (JSONObject row : items) {
      TubePostView view = new TubePostView(router);
      view.initFromJson(row, false, DownloadItemBase.isWriter(null, row));
      holder.addView(view);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshOnBroadcast(() -> {
      // A post's full page is left as it is.
      JSONObject item = RaldaLiaApp.notifyModel.getItem(TubeActivity.currentChannelId);
      if (item == null || ChannelSyncRouter.isChannelDiscussion(item) || ChannelSyncRouter.isFolderCategory(item)) showItems();
    });
  }

  /**
   * Steps up to the channel or folder that holds the current item, or to the channels list.
   */
  @Override
  public void resetState() {
    JSONObject item = RaldaLiaApp.notifyModel.getItem(TubeActivity.currentChannelId);
    TubeActivity.currentChannelId = item == null || ChannelSyncRouter.isChannelDiscussion(item)
        ? null : DownloadItemBase.getParentOrCategory(item);
    if (!isAtRoot()) {
      ((TubeActivity) getHostActivity()).clearState();
    }
  }

  @Override
  public boolean isAtRoot() {
    return TubeActivity.currentChannelId == null;
  }
}
