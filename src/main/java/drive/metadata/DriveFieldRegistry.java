/*
 * Static registry that maps field names to fields.NamedField objects and keeps a second map from
 * key strings to DriveKey cleaners. The static block fills both maps once, at class load: first
 * the fields from h_2, v_2 and D_2, then two cleaners. A duplicate name or key throws during class
 * initialization, so every registered name and key must be unique. After that, getField only reads
 * the name map and returns null for a name that was never registered.
 */
package drive.metadata;

import com.google.android.gms.internal.drive.D_2;
import com.google.android.gms.internal.drive.t_2;
import com.google.android.gms.internal.drive.v_2;

import java.util.HashMap;
import java.util.Map;

public abstract class DriveFieldRegistry {
    /**
     * Raw HashMap from field name to fields.NamedField. Only the static block writes it, so after
     * class initialization it holds a fixed set.
     */
    private static final Map fieldsByName = new HashMap();
    /**
     * Raw HashMap from DriveKey.getKey() to the DriveKey instance; it is separate from the field
     * map, so a key may equal a field name without a clash.
     */
    private static final Map cleanersByKey = new HashMap();

    /**
     * put runs before the check, so on a duplicate key the new DriveKey has already replaced the
     * old entry when the IllegalStateException is thrown.
     */
    private static void registerCleaner(DriveKey driveKey) {
        if (cleanersByKey.put(driveKey.getKey(), driveKey) != null) {
            String value1 = driveKey.getKey();
            // String.valueOf turns a null key into "null", which append also writes, so the length
            // matches the text that is added.
            int keyLength = String.valueOf(value1).length();
            // 46 is the fixed text: "A cleaner for key " (18 characters) plus " has already been
            // registered" (28).
            StringBuilder exceptionBuilder = new StringBuilder(46 + (keyLength));
            exceptionBuilder.append("A cleaner for key ").append(value1).append(" has already been registered");
            String errorMsg = exceptionBuilder.toString();
            throw new IllegalStateException(errorMsg);
        }
    }

    /**
     * containsKey is checked before put, so on a duplicate name the first entry stays and the new
     * field is rejected with IllegalArgumentException.
     */
    private static void registerField(fields.NamedField fieldDef) {
        if (fieldsByName.containsKey(fieldDef.getName())) {
            String errorMsg = String.valueOf(fieldDef.getName());
            // The name's string form is appended when it is non-empty; an empty name gives the
            // bare prefix.
            throw new IllegalArgumentException((errorMsg).length() != 0 ? "Duplicate field name registered: ".concat(errorMsg) : new String("Duplicate field name registered: "));
        } else {
            fieldsByName.put(fieldDef.getName(), fieldDef);
        }
    }

    public static fields.NamedField getField(String fieldName) {
        return (fields.NamedField) fieldsByName.get(fieldName);
    }

    static {
        // Any exception in this block fails class initialization, and later uses of
        // DriveFieldRegistry then throw NoClassDefFoundError. Fields are registered before
        // cleaners, and the first duplicate stops everything after it.
        registerField(com.google.android.gms.internal.drive.h_2.a);
        registerField(com.google.android.gms.internal.drive.h_2.G);
        registerField(com.google.android.gms.internal.drive.h_2.x);
        registerField(com.google.android.gms.internal.drive.h_2.E);
        registerField(com.google.android.gms.internal.drive.h_2.H);
        registerField(com.google.android.gms.internal.drive.h_2.n);
        registerField(com.google.android.gms.internal.drive.h_2.m);
        registerField(com.google.android.gms.internal.drive.h_2.o);
        registerField(com.google.android.gms.internal.drive.h_2.p);
        registerField(com.google.android.gms.internal.drive.h_2.q);
        registerField(com.google.android.gms.internal.drive.h_2.k);
        registerField(com.google.android.gms.internal.drive.h_2.s);
        registerField(com.google.android.gms.internal.drive.h_2.t);
        registerField(com.google.android.gms.internal.drive.h_2.u);
        registerField(com.google.android.gms.internal.drive.h_2.C);
        registerField(com.google.android.gms.internal.drive.h_2.b);
        registerField(com.google.android.gms.internal.drive.h_2.z);
        registerField(com.google.android.gms.internal.drive.h_2.d);
        registerField(com.google.android.gms.internal.drive.h_2.l);
        registerField(com.google.android.gms.internal.drive.h_2.e);
        registerField(com.google.android.gms.internal.drive.h_2.f);
        registerField(com.google.android.gms.internal.drive.h_2.g);
        registerField(com.google.android.gms.internal.drive.h_2.h);
        registerField(com.google.android.gms.internal.drive.h_2.w);
        registerField(com.google.android.gms.internal.drive.h_2.r);
        registerField(com.google.android.gms.internal.drive.h_2.y);
        registerField(com.google.android.gms.internal.drive.h_2.A);
        registerField(com.google.android.gms.internal.drive.h_2.B);
        registerField(com.google.android.gms.internal.drive.h_2.D);
        registerField(com.google.android.gms.internal.drive.h_2.I);
        registerField(com.google.android.gms.internal.drive.h_2.J);
        registerField(com.google.android.gms.internal.drive.h_2.j);
        registerField(com.google.android.gms.internal.drive.h_2.i);
        registerField(com.google.android.gms.internal.drive.h_2.F);
        registerField(com.google.android.gms.internal.drive.h_2.v);
        registerField(com.google.android.gms.internal.drive.h_2.c);
        registerField(com.google.android.gms.internal.drive.h_2.K);
        registerField(com.google.android.gms.internal.drive.h_2.L);
        registerField(com.google.android.gms.internal.drive.h_2.M);
        registerField(com.google.android.gms.internal.drive.h_2.N);
        registerField(com.google.android.gms.internal.drive.h_2.O);
        registerField(com.google.android.gms.internal.drive.h_2.P);
        registerField(com.google.android.gms.internal.drive.h_2.Q);
        registerField(v_2.a);
        registerField(v_2.c);
        registerField(v_2.d);
        registerField(v_2.e);
        registerField(v_2.b);
        registerField(v_2.f);
        registerField(D_2.a);
        registerField(D_2.b);

        // Cleaners go into their own map, so only another cleaner with the same key can collide
        // here.
        registerCleaner(DriveCleaners.cleaner);
        registerCleaner(t_2.e);
    }

}
