/*
 * Client half of a Binder interface: obtainRequest starts a Parcel with the interface token, a
 * subclass writes the arguments, and transactRemote sends it synchronously and rethrows any
 * exception the remote side wrote into the reply.
 */
package app.text;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
  private final IBinder binder;
  private final String interfaceDescriptor;

  protected RemoteProxy(IBinder remote, String interfaceDescriptor) {
    binder = remote;
    this.interfaceDescriptor = interfaceDescriptor;
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }

  /**
   * Always recycles data; it recycles reply only on failure, so on success the caller owns the
   * reply and must recycle it.
   */
  protected final Parcel transactRemote(int transactionId, Parcel data)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(transactionId, data, reply, 0);
      reply.readException();
    } catch (RuntimeException | RemoteException ex) {
      reply.recycle();
      throw ex;
    } finally {
      data.recycle();
    }
    return reply;
  }

  protected final Parcel obtainRequest() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(interfaceDescriptor);
    return data;
  }
}
