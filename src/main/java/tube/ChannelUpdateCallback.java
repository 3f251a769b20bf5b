/*
 * Handles one channel's update response. The raw text goes to the parent callback first. A parsed
 * object whose code matches cid is turned into a row and saved in the notify model's database. A
 * channel-update broadcast carrying cid as "CID_UPDATE" then goes out, and TubeActivity uses it to
 * refresh the open channel.
 */
package tube;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.sida.ui.ItemDatabase;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class ChannelUpdateCallback extends ContextCallback {
  public final ContextCallback parent;
  public final String cid;

  public ChannelUpdateCallback(Context c, ContextCallback parent, String cid) {
    super(c);
    this.parent = parent;
    this.cid = cid;
  }

  @Override
  public final void onText(String data) {
    if (parent != null) parent.onText(data);
    JSONObject json = ApiClientBase.parseJsonObject(data);
    if (json == null) {
      TubeApi.subjectFilePath(cid);
      return;
    }
    String code = DownloadItemBase.getCode(json);
    // Responses for another channel, or responses with no code, are dropped without saving or
    // broadcasting.
    if (code == null || !code.equals(cid)) return;
    ChannelSyncRouter model = RaldaLiaApp.notifyModel;
    if (cid != null) {
      JSONObject channel = ItemDatabase.toRow(json);
      if (channel != null) {
        model.database.saveItem(null, channel);
      }
    }
    BaseApplication.sendToOwnPackage(
        null, new Intent("ir.example.Tube.channelupdate").putExtra("CID_UPDATE", cid));
  }

  @Override
  public final void onBytes(byte[] bytes) {}
}
