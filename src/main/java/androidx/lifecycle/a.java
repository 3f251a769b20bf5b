/*
 * Builds saved-state-backed models: each creation call gets a d0_2 controller from j_2.b using the
 * registry and lifecycle captured from the owner at construction, wraps the controller's handle in
 * a new s1.f_2.c_2, and attaches the controller with d. The c method hands an existing model back
 * to j_2.a with the same registry and lifecycle.
 */
package androidx.lifecycle;

import android.os.Bundle;

public abstract class a extends n0.d_2 implements n0.b_2 {
    public final y1.b_2 a;
    public final l_2 b;
    public final Bundle c;

    public a(s1.f_2 owner) {
        super();
        this.a = owner.i.b;
        this.b = owner.h;
        // The Bundle later passed to j_2.b is null for any factory made by this constructor.
        this.c = null;
    }

    @Override
    public final <T extends l0_2> T a(Class<T> modelClass) {
        // The canonical name is null for local and anonymous classes, and it serves as the key
        // under which state is stored.
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        l_2 lifecycle = this.b;
        if (lifecycle == null) {
            throw new UnsupportedOperationException("AbstractSavedStateViewModelFactory constructed with empty constructor supports only calls to create(modelClass: Class<T>, extras: CreationExtras).");
        }
        y1.b_2 registry = this.a;
        i5.j_2.c(registry);
        i5.j_2.c(lifecycle);
        d0_2 controller = j_2.b(registry, lifecycle, canonicalName, this.c);
        b0_2 handle = controller.b;
        // The model built is s1.f_2.c_2 whatever modelClass asks for, and it is cast to T
        // unchecked.
        l0_2 model = new s1.f_2.c_2(handle);
        model.d(controller);
        return (T) model;
    }

    @Override
    public final l0_2 b(Class modelClass, q1.c_2 extras) {
        o0_2 viewModelKey = o0_2.a;
        // Here the key comes from the extras under o0_2.a rather than from the class name.
        String key = (String) extras.a_3.get(viewModelKey);
        if (key == null) {
            throw new IllegalStateException("VIEW_MODEL_KEY must always be provided by ViewModelProvider");
        }
        y1.b_2 registry = this.a;
        l0_2 model;
        if (registry != null) {
            i5.j_2.c(registry);
            l_2 lifecycle = this.b;
            i5.j_2.c(lifecycle);
            d0_2 controller = j_2.b(registry, lifecycle, key, this.c);
            b0_2 handle = controller.b;
            model = new s1.f_2.c_2(handle);
            model.d(controller);
        } else {
            b0_2 handle = e0_2.a(extras);
            model = new s1.f_2.c_2(handle);
        }
        return model;
    }

    @Override
    public final void c(l0_2 viewModel) {
        y1.b_2 registry = this.a;
        // Only factories holding a registry pass the model on to j_2.a.
        if (registry != null) {
            l_2 lifecycle = this.b;
            i5.j_2.c(lifecycle);
            j_2.a(viewModel, registry, lifecycle);
        }
    }
}
