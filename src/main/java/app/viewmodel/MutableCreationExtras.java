/*
 * Holds a map of creation extras that starts as a copy of another CreationExtras and can then gain
 * or replace entries through setExtra.
 */
package app.viewmodel;

import U2.e_2;
import U2.i_2;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras(CreationExtras creationExtras) {
        super();
        i_2.e(creationExtras, "initialExtras");
        getMap().putAll(creationExtras.getMap());
    }

    public MutableCreationExtras() {
        // Passes mask 1 so the three-argument constructor substitutes
        // CreationExtras.Empty.INSTANCE for the null argument.
        this(null, 1, null);
    }

    // Falls back to the empty extras when bit 0 of the mask is set.
    public MutableCreationExtras(CreationExtras creationExtras, int i, e_2 defaultConstructorMarker) {
        this((i & 1) != 0 ? CreationExtras.Empty.INSTANCE : creationExtras);
    }

    public final void setExtra(CreationExtras.Key key, Object obj) {
        i_2.e(key, "key");
        // Putting a key that is already present overwrites its earlier value.
        getMap().put(key, obj);
    }
}
