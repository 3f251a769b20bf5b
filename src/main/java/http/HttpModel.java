package http;

import app.config.ExamApiBase;

/**
 * The plain HTTP model among the app's server models: FragmentViewerRouter hands it out when its
 * pageKey names this class. It adds no purchase, answer or item URLs of its own, so those
 * builders return null, like MessengerApi's.
 */
public final class HttpModel extends ExamApiBase {

    @Override
    public final String getTarget() {
        return "http";
    }

    @Override
    public final String buildTokenUrl(String productId) {
        return null;
    }

    @Override
    public final String buildAnswerUrl(String productId) {
        return null;
    }

    @Override
    public final String buildUrl(String productId) {
        return null;
    }
}
