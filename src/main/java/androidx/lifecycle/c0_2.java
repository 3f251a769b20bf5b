package androidx.lifecycle;

public final class c0_2 implements n_2 {
    public final g0_2 a_3;

    public c0_2(g0_2 provider) {
        this.a_3 = provider;
    }

    @Override
    public final void b(p_2 source, l_2.a event) {
        // Accepts only ON_CREATE. It removes itself before calling the provider, so the provider
        // runs once.
        if (event != l_2.a.ON_CREATE) {
            String message = "Next event must be ON_CREATE, it was " + event;
            throw new IllegalStateException(message);
        }
        source.P().c(this);
        this.a_3.b();
    }
}
