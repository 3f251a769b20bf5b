package affiliation;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.ExamApiBase;

/**
 * Commerce endpoints (RaldaLiaApp.mediaModel). Every path is placed under "commerce/": the cart,
 * the facture and the purchase, and the affiliations.
 */
public final class ApiUrls extends ExamApiBase {

    @Override
    public final String getTarget() {
        return "commerce";
    }

    /**
     * For example, "list" gives jsonServerUrl + "/commerce/list/ui:json".
     */
    public static String buildJsonUrl(String relative) {
        relative = "commerce/" + (relative.startsWith("/") ? relative.substring(1) : relative);
        return ApiClientBase.buildJsonUrl(relative);
    }

    /**
     * The cached subjects file of this name, e.g. serverBaseUrl + "/Commerce/shop_subjects.json".
     */
    public static String padKey(String key) {
        return RaldaLiaApp.serverBaseUrl + "/Commerce/" + key + ".json";
    }

    @Override
    public final String buildTokenUrl(String id) {
        return ApiClientBase.buildMinimalHtmlUrl("commerce/User/Purchase/item/" + id);
    }

    @Override
    public final String buildAnswerUrl(String id) {
        return ApiClientBase.buildMinimalHtmlUrl("commerce/show/item/" + id);
    }

    @Override
    public final String buildUrl(String id) {
        return buildJsonUrl("User/Purchase/Execute/Ultimate/item:" + id);
    }
}
