/*
 * Keeps the tube channel store in sync. applyItem caches the channel subjects in a file and then
 * saves channels, folders and posts. loadSubjects turns that file into the "channel_subjects"
 * value, or downloads it through SubjectsCallback when the file is missing. TubeActivity reads
 * that value on resume. Two static helpers test an item's "category" field.
 */
package tube;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.config.ApiClientBase;
import app.paths.BaseApplication;

import app.json.JsonUtils;

import org.json.JSONObject;

public final class ChannelSyncRouter extends DownloadItemBase {

  @Override
  public final String getStoragePrefix() {
    String appKey = RaldaLiaApp.appKey;
    return "tube";
  }

  @Override
  public final String getBroadcastAction() {
    return "ir.example.Tube.synced";
  }

  @Override
  public final void onDataReady() {
    loadSubjects();
    openDatabase();
  }

  @Override
  public final boolean applyItem(JSONObject item) {

    applySettings(item);

    // The subjects are written to the cache file before loadSubjects runs, so the reload reads the
    // new text instead of starting a download.
    JSONObject toBeEmpty = JsonUtils.getJsonObject("channel_subjects", item);
    if (toBeEmpty != null) {

      String data = toBeEmpty.toString();

      RaldaLiaApp.storage.writeTextFile(RaldaLiaApp.storage.storageDir + "/channels_subjects.xml", data);
      loadSubjects();

      item.remove("channel_subjects");
    }

    final String[] schema = new String[] {"channels", "folders", "posts"};
    return saveItemsFromKeys(item, schema, null);
  }

  @Override
  public final boolean canAccess(JSONObject item, JSONObject me) {
    return false;
  }

  @Override
  public final boolean isValid(JSONObject item) {
    return true;
  }

  /**
   * Returns true only when both "discussion" and "category" are present and the category, ignoring
   * case, is "channels"; for example, "Channels" matches.
   */
  public static boolean isChannelDiscussion(JSONObject item) {
    if (item == null) return false;
    String discussion = JsonUtils.getString("discussion", item);
    String category = JsonUtils.getString("category", item);
    if (discussion == null || category == null) return false;
    category = category.toLowerCase();
    return category.equals("channels") && discussion != null;
  }

  /**
   * Unlike isChannelDiscussion, this comparison is case-sensitive, so "folders" returns false.
   */
  public static boolean isFolderCategory(JSONObject category) {
    if (category == null) return false;
    String name = JsonUtils.getString("category", category);
    if (name == null) return false;
    else if (name.equals("Folders")) {
      return true;
    }
    return false;
  }

  public final void loadSubjects() {
    String filename = RaldaLiaApp.storage.storageDir + "/channels_subjects.xml";
    String json = RaldaLiaApp.storage.readTextFile(filename);
    // With no cache file, SubjectsCallback writes the file and calls this method again, and the
    // value is stored on that second pass.
    if (json == null) {
      // We don't have cache file
      ApiClientBase.createTaskWithCallback(new SubjectsCallback(BaseApplication.getAppContext()))
              .execute(TubeApi.subjectFilePath("subjects"));
    } else {
      putStringValue("channel_subjects", json);
    }
  }
}
