/*
 * Ties a SavedStateHandle to a string key: c registers the handle's saved-state provider with the
 * registry under that key and starts observing the lifecycle, and ON_DESTROY clears the attached
 * flag and stops observing.
 */
package androidx.lifecycle;

import androidx.savedstate.SavedStateRegistry;

public final class d0_2 implements LifecycleEventObserver {
    /**
     * This flag is true from a call to c until ON_DESTROY. A second call to c while it is set
     * throws.
     */
    public boolean c;
    public final String a_3;
    public final SavedStateHandle b;

    public final void c(Lifecycle lifecycle, SavedStateRegistry registry) {
        if (this.c) {
            throw new IllegalStateException("Already attached to lifecycleOwner");
        }
        this.c = true;
        lifecycle.addObserver(this);
        SavedStateRegistry.SavedStateProvider provider = this.b.savedStateProvider();
        registry.registerSavedStateProvider(this.a_3, provider);
    }

    public d0_2(String key, SavedStateHandle handle) {
        this.a_3 = key;
        this.b = handle;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Clearing the flag lets c attach this controller again after the owner is destroyed.
            this.c = false;
            source.getLifecycle().removeObserver(this);
        }
    }
}
