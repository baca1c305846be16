/*
 * Base for client-side binder proxies: holds the remote binder and its descriptor, and gives
 * subclasses the two steps of a call.
 */
package app.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected InterfaceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Callers write their arguments after this descriptor token and then pass the parcel to
     * transactAndCheck; the receiving side checks the token first.
     */
    protected final Parcel newInterfaceParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * A blocking call with flags 0; readException rethrows any exception the remote side wrote.
     * Both parcels are recycled in finally, so data must not be used afterwards, and the reply is
     * dropped, so this fits only calls with no return value.
     */
    protected final void transactAndCheck(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, data, obtain, 0);
            obtain.readException();
        } finally {
            data.recycle();
            obtain.recycle();
        }
    }
}
