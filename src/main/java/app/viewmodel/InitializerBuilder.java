/*
 * Collects class-to-initializer pairs and turns them into a ViewModelProvider.Factory.
 * addInitializer converts each Kotlin class to its Java class and appends an InitializerEntry.
 * build copies the list into a new array for InitializerViewModelFactory, so entries added later
 * do not reach a factory that was already built.
 */
package app.viewmodel;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InitializerBuilder {
    /**
     * Keeps insertion order; since the factory uses the last matching entry, registering a class
     * twice makes the later initializer win.
     */
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass kotlinClass, Function1 initializerFunction) {
        Intrinsics.checkNotNullParameter(kotlinClass, "clazz");
        Intrinsics.checkNotNullParameter(initializerFunction, "initializer");
        this.initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(kotlinClass), initializerFunction));
    }

    public final ViewModelProvider.Factory build() {
        List list = this.initializers;
        InitializerEntry[] initializerEntryArr = (InitializerEntry[])list.toArray(new InitializerEntry[0]);
        return new InitializerViewModelFactory((InitializerEntry[])Arrays.copyOf(initializerEntryArr, initializerEntryArr.length));
    }
}
