/*
 * Handles a post-details response. The delegate first gets the whole parsed response. If the
 * response holds a "post" object, that post is cached under the post id and a details-pull
 * broadcast goes out. The delegate then gets the post itself, so a delegate may receive onJson
 * twice.
 */
package tube;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class PostDetailsCallback extends ContextCallback {
  public final ContextCallback delegate;
  public final String postId;

  public PostDetailsCallback(Context c, ContextCallback delegate, String postId) {
    super(c);
    this.delegate = delegate;
    this.postId = postId;
  }

  @Override
  public final void onText(String data) {
    if (delegate != null) delegate.onJson(JsonUtils.parseJson(data));

    JSONObject root = ApiClientBase.parseJsonObject(data);
    JSONObject post = JsonUtils.getJsonObject("post", root);

    if (post == null) {
      TubeApi.buildJsonUrl("posts/details");
      return;
    }

    // For example, postId "7" writes to "7_details.xj".
    RaldaLiaApp.notifyModel.writeFile(post.toString(), postId + "_details.xj");
    BaseApplication.sendToOwnPackage(null, new Intent("ir.example.Tube.details.pull"));

    if (delegate != null) delegate.onJson(post);
  }

  @Override
  public final void onBytes(byte[] bytes) {}
}
