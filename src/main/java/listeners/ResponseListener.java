/*
 * Callbacks that receive a network response, on success or on failure.
 */
package listeners;

import network.Response;

public interface ResponseListener {
    void onResponseReceived(Response response);
    void onResponseFailed(Response response);
}
