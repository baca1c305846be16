/*
 * Binder interface with two calls: fetching an id string and a tracking-limited flag.
 */
package teldatro;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdvertisingIdService extends IInterface
{
    String getId()
        throws RemoteException;

    boolean isAdTrackingLimited(boolean paramBoolean)
        throws RemoteException;
}
