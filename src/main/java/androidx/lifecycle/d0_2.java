package androidx.lifecycle;

public final class d0_2 implements n_2 {
    public boolean c;
    public final String a_3;
    public final b0_2 b;

    public final void c(l_2 lifecycle, y1.b_2 registry) {
        // c prevents attaching twice. ON_DESTROY clears it so it can be attached again. The
        // handle's provider is registered under key a_3.
        if (this.c) {
            throw new IllegalStateException("Already attached to lifecycleOwner");
        }
        this.c = true;
        lifecycle.a(this);
        y1.b_2.b_3 provider = this.b.e;
        registry.d(this.a_3, provider);
    }

    public d0_2(String key, b0_2 handle) {
        this.a_3 = key;
        this.b = handle;
    }

    @Override
    public final void b(p_2 source, l_2.a event) {
        if (event == l_2.a.ON_DESTROY) {
            this.c = false;
            source.P().c(this);
        }
    }
}
