package app.progress;

import app.listener.ProgressListener;

/**
 * Placeholder implementation of the {@linkplain ProgressListener} interface.
 * Every callback throws.
 */
public final class StubProgressListener implements ProgressListener {

    @Override
    public final void onStart() {
        // throw null raises a NullPointerException, so any use of this listener fails immediately.
        throw null;
    }

    @Override
    public final void onProgress(long currentProgress, long totalProgress) {
        throw null;
    }

    @Override
    public final void end() {
        throw null;
    }
}
