/*
 * Client-side binder proxy for IPlusService. U sends transaction code 5 with an empty request and
 * returns the string read from the reply; zza sends code 6 and does not wait for a reply.
 */
package plusone;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import internal.BinderInterfaceProxy;

public final class PlusServiceProxy extends BinderInterfaceProxy
        implements IPlusService {

    PlusServiceProxy(IBinder impl) {
        super(impl, "com.google.android.gms.plus.internal.IPlusService");
    }

    @Override
    public final String U() throws RemoteException {
        Parcel result = transactWithReply(5, createRequest());
        String n = result.readString();
        result.recycle();
        return n;
    }

    @Override
    public final void zza() throws RemoteException {
        transactNoReply(6, createRequest());
    }
}
