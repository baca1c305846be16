/*
 * Declares a Binder interface under the descriptor
 * "com.google.android.gms.dynamic.IObjectWrapper". Stub.asInterface returns null for a null binder
 * and the in-process implementation when one is registered; otherwise it wraps the binder in
 * ObjectWrapperProxy.
 */
package y0;

import android.os.IBinder;
import android.os.IInterface;

import app.text.RemoteStub;

public interface IObjectWrapper extends IInterface {

    public static abstract class Stub extends RemoteStub implements IObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static IObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return localInterface instanceof IObjectWrapper ? (IObjectWrapper) localInterface : new ObjectWrapperProxy(iBinder);
        }
    }
}
