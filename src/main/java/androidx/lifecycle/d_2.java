package androidx.lifecycle;

import java.util.HashMap;

public final class d_2 implements n_2 {
    public final h_2[] a;

    /**
     * Every event calls a() on all adapters in two full passes, in array order.
     */
    @Override
    public final void b(p_2 source, l_2.a event) {
        new HashMap<>();
        h_2[] adapters = this.a;
        for (h_2 adapter : adapters) {
            adapter.a();
        }
        for (h_2 adapter : adapters) {
            adapter.a();
        }
    }

    public d_2(h_2[] adapters) {
        this.a = adapters;
    }
}
