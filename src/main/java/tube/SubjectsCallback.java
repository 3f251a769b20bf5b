/*
 * Stores a downloaded subjects object in the channel subjects cache file, reloads it into the sync
 * model and broadcasts a subjects update.
 */
package tube;

import android.content.Context;
import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.paths.BaseApplication;
import app.storage.ContextCallback;

import org.json.JSONObject;

public final class SubjectsCallback extends ContextCallback {
  public SubjectsCallback(Context c) {
    super(c);
  }

  @Override
  public final void onText(String response) {
    JSONObject groups = ApiClientBase.parseJsonObject(response);
    if (groups == null) {
      TubeApi.subjectFilePath("subjects");
      return;
    }
    ChannelSyncRouter model = RaldaLiaApp.notifyModel;
    String data = groups.toString();
    // The file must be written before loadSubjects, which would otherwise find no cache and start
    // another download.
    RaldaLiaApp.storage.writeTextFile(RaldaLiaApp.storage.storageDir + "/channels_subjects.xml", data);
    model.loadSubjects();
    BaseApplication.sendToOwnPackage(null, new Intent("ir.example.Tube.subjectsupdate"));
  }

  @Override
  public final void onBytes(byte[] bytes) {}
}
