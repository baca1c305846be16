/*
 * Service half of a Binder interface, registered under its descriptor by attachInterface.
 * onTransact lets Binder handle codes above LAST_CALL_TRANSACTION; user codes must carry the
 * matching interface token before reaching handleTransaction, which subclasses override and which
 * returns false by default.
 */
package app.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
  protected RemoteStub(String interfaceDescriptor) {
    attachInterface(this, interfaceDescriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  protected boolean handleTransaction(
      int transactionId, Parcel data, Parcel reply, int flags) {
    return false;
  }

  @Override
  public final boolean onTransact(
      int transactionId, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (transactionId > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(transactionId, data, reply, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return handleTransaction(transactionId, data, reply, flags);
  }
}
