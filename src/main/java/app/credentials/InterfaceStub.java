/*
 * Base for server-side binder objects: registers itself under a descriptor and routes incoming
 * calls to dispatchTransact after checking the caller's interface token.
 */
package app.credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
    protected InterfaceStub(String descriptor) {
        // Lets queryLocalInterface with this descriptor return this object when the caller is in
        // the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 16777215 go to Binder's own handling first and reach dispatchTransact only
        // if it declines, with no token check. Lower codes must carry the matching descriptor, or
        // enforceInterface throws SecurityException.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransact(code, data, reply, flags);
    }

    /**
     * Subclasses return whether they handled the code.
     */
    protected abstract boolean dispatchTransact(int i, Parcel parcel, Parcel parcel2, int i2);
}
