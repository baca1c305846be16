package app.viewmodel;

import T2.l_2;

import U2.i_2;

/**
 * Pairs a class with the l_2 the factory invokes for it. Both fields are required and fixed after
 * construction.
 */
public final class InitializerEntry {
    private final Class clazz;
    private final l_2 initializer;

    public InitializerEntry(Class cls, l_2 initializerFunction) {
        i_2.e(cls, "clazz");
        i_2.e(initializerFunction, "initializer");
        this.clazz = cls;
        this.initializer = initializerFunction;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }
}
