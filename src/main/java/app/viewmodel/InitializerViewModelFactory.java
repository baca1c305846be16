package app.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {

    private final InitializerEntry[] initializers;

    public InitializerViewModelFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class cls) {
        return ViewModelProvider.Factory.super.create(cls);
    }

    @Override
    public ViewModel create(Class cls, CreationExtras creationExtras) {
        Object obj;
        Intrinsics.checkNotNullParameter(cls, "modelClass");
        Intrinsics.checkNotNullParameter(creationExtras, "extras");
        ViewModel viewModel = null;
        // Every entry is checked; the last one registered for the class wins.
        for (InitializerEntry initializerEntry : this.initializers) {
            if (Intrinsics.areEqual(initializerEntry.getClazz(), cls)) {
                Object created = initializerEntry.getInitializer().invoke(creationExtras);
                // A result that is not a ViewModel becomes null. It then clears any earlier match
                // for the class and leads to the exception below.
                if (created instanceof ViewModel) {
                    obj = created;
                } else {
                    obj = null;
                }
                viewModel = (ViewModel) obj;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Thrown both when no entry matches the class and when the last matching entry yields no
        // ViewModel.
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
