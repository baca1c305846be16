/*
 * Binder interface for creating a button view remotely; PlusOneButtonCreatorProxy implements it on
 * the client side.
 */
package plusone;

import android.os.IInterface;
import android.os.RemoteException;

import y0.IObjectWrapper;

public interface IPlusOneButtonCreator extends IInterface {
    IObjectWrapper A(IObjectWrapper context,
                             int size, int annotation, String url, int activityRequestCode) throws RemoteException;
}
