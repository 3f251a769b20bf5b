package androidx.lifecycle;

public final class d_2 implements LifecycleEventObserver {
    public final GeneratedAdapter[] a;

    /**
     * Every event calls callMethods on all adapters in two full passes (onAny false, then true), in
     * array order.
     */
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        MethodCallsLogger logger = new MethodCallsLogger();
        GeneratedAdapter[] adapters = this.a;
        for (GeneratedAdapter adapter : adapters) {
            adapter.callMethods(source, event, false, logger);
        }
        for (GeneratedAdapter adapter : adapters) {
            adapter.callMethods(source, event, true, logger);
        }
    }

    public d_2(GeneratedAdapter[] adapters) {
        this.a = adapters;
    }
}
