/*
 * Callbacks notified when a network request starts and when it finishes.
 */
package listeners;

import network.Request;

public interface RequestListener {
    void onRequestStarted(Request request);
    void onRequestFinished(Request request);
}
