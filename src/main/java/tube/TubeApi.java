/*
 * Builds the tube section's server URLs. Static helpers form JSON paths under "tube/", and the
 * overrides build the purchase, answer and execute URLs for an item id.
 */
package tube;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.ExamApiBase;
import app.sida.ui.ViewUtils;

public final class TubeApi extends ExamApiBase {
  public static final int DEFAULT_VALUE = 0;

  public TubeApi() {}

  @Override
  public final String getTarget() {
    String appKey = RaldaLiaApp.appKey;
    return "tube";
  }

  /**
   * For example, "subjects" gives the base URL plus "/Tube/subjects.json".
   */
  public static String subjectFilePath(String name) {
    return RaldaLiaApp.serverBaseUrl + "/Tube/" + name + ".json";
  }

  @Override
  public final String buildTokenUrl(String id) {
    StringBuilder url = new StringBuilder("tube/");
    url.append(ViewUtils.concatTwo("User/Purchase/item/", id));
    return ApiClientBase.buildMinimalHtmlUrl(url.toString());
  }

  @Override
  public final String buildAnswerUrl(String id) {
    StringBuilder url = new StringBuilder("tube/");
    url.append(ViewUtils.concatTwo("show/item/", id));
    return ApiClientBase.buildMinimalHtmlUrl(url.toString());
  }

  /**
   * For example, id "42" yields "tube/User/Purchase/Execute/Ultimate/item:42" through
   * buildJsonUrl.
   */
  @Override
  public final String buildUrl(String id) {
    return buildJsonUrl("User/Purchase/Execute/Ultimate/item:" + id);
  }

  public static String buildJsonUrl(String relative) {
    // One leading slash is dropped, so "/posts/details" and "posts/details" both become
    // "tube/posts/details".
    relative = "tube/" + (relative.startsWith("/") ? relative.substring(1) : relative);
    return ApiClientBase.buildJsonUrl(relative);
  }
}
