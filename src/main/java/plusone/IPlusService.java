/*
 * Binder interface with two remote calls, implemented by PlusServiceProxy.
 */
package plusone;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPlusService extends IInterface {

    String U() throws RemoteException;
    void zza() throws RemoteException;
}
