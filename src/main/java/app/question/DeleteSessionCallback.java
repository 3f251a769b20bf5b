package app.question;

import app.fragment.BaseActivity;
import app.storage.ContextCallback;

/**
 * After a delete request, reloads the session list when a text response arrives; byte responses
 * are ignored.
 */
public final class DeleteSessionCallback extends ContextCallback {

    public final SessionsFragment fragment;

    public DeleteSessionCallback(SessionsFragment fragment, BaseActivity activity) {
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
