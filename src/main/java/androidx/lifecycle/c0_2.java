/*
 * Restores saved handles once: it waits for the owner's ON_CREATE, then stops observing and calls
 * performRestore on the provider.
 */
package androidx.lifecycle;

public final class c0_2 implements LifecycleEventObserver {
    public final SavedStateHandlesProvider a_3;

    public c0_2(SavedStateHandlesProvider provider) {
        this.a_3 = provider;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Any other first event throws before restoring.
        if (event != Lifecycle.Event.ON_CREATE) {
            String message = "Next event must be ON_CREATE, it was " + event;
            throw new IllegalStateException(message);
        }
        source.getLifecycle().removeObserver(this);
        this.a_3.performRestore();
    }
}
