package app.paths;

import android.content.Intent;

/**
 * An object that hands picked results to a
 * {@link BaseResultActivity.ResultCallback}
 */
public interface ResultHost {
    /**
     * The implementations shown deliver nothing while the callback is null.
     */
    void setResultCallback(BaseResultActivity.ResultCallback callback);

    BaseResultActivity.ResultCallback getResultCallback();

    void sendBroadcast(Intent intent);
}
