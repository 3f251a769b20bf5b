/*
 * Result handler for a session-delete request. A text reply makes the owning SessionsFragment
 * reload its session list, and byte replies are ignored.
 */
package app.question;

import androidx.fragment.app.FragmentActivity;
import app.storage.ContextCallback;

public final class DeleteSessionCallback extends ContextCallback {

    public final SessionsFragment fragment;

    public DeleteSessionCallback(SessionsFragment fragment, FragmentActivity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void onText(String text) {
        fragment.loadSessions();
    }

    @Override
    public void onBytes(byte[] bytes) {
    }
}
