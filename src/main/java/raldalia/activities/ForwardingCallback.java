/*
 * Passes text replies on to a wrapped ContextCallback kept in a public final field, and drops byte
 * replies.
 */
package raldalia.activities;

import app.storage.ContextCallback;

/**
 * Forwards only text to the delegate callback.
 */
public final class ForwardingCallback extends ContextCallback {

    public final ContextCallback delegate;

    public ForwardingCallback(final ContextCallback delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public final void onText(final String text) {
        // A null delegate is allowed; the text is then dropped without error.
        if (this.delegate != null) {
            this.delegate.onText(text);
        }
    }

    @Override
    public final void onBytes(final byte[] bytes) {
        // Bytes are ignored.
    }
}
