package app.viewmodel;

import T2.l_2;

import U2.i_2;

import androidx.lifecycle.A_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InitializerBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(Y2.b_2 kotlinClass, l_2 initializerFunction) {
        i_2.e(kotlinClass, "clazz");
        i_2.e(initializerFunction, "initializer");
        // Entries keep insertion order. The same class may be added twice, and the built factory
        // then uses the later one.
        this.initializers.add(new InitializerEntry(S2.a_2.a(kotlinClass), initializerFunction));
    }

    public final A_2.b_2 build() {
        List list = this.initializers;
        InitializerEntry[] initializerEntryArr = (InitializerEntry[])list.toArray(new InitializerEntry[0]);
        // The factory gets its own array, so later addInitializer calls do not change it.
        return new InitializerViewModelFactory((InitializerEntry[])Arrays.copyOf(initializerEntryArr, initializerEntryArr.length));
    }
}
