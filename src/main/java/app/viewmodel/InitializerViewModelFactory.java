package app.viewmodel;

import U2.i_2;

import androidx.lifecycle.A_2;
import androidx.lifecycle.B_2;
import androidx.lifecycle.z_2;

public final class InitializerViewModelFactory implements A_2.b_2 {

    private final InitializerEntry[] initializers;

    public InitializerViewModelFactory(InitializerEntry... initializers) {
        i_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public z_2 a(Class cls) {
        return B_2.a(this, cls);
    }

    @Override
    public z_2 b(Class cls, CreationExtras creationExtras) {
        Object obj;
        i_2.e(cls, "modelClass");
        i_2.e(creationExtras, "extras");
        z_2 viewModel = null;
        // Every entry is checked; the last one registered for the class wins.
        for (InitializerEntry initializerEntry : this.initializers) {
            if (i_2.a(initializerEntry.getClazz(), cls)) {
                Object created = initializerEntry.getInitializer().b(creationExtras);
                // A result that is not a z_2 becomes null. It then clears any earlier match for
                // the class and leads to the exception below.
                if (created instanceof z_2) {
                    obj = created;
                } else {
                    obj = null;
                }
                viewModel = (z_2) obj;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Thrown both when no entry matches the class and when the last matching entry yields no
        // z_2.
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
