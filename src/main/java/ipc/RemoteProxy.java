/*
 * Client-side base for Binder proxies that holds the remote IBinder and its interface descriptor.
 * A subclass gets a request from obtainRequest, writes its arguments, then sends it with
 * transactForReply or transactOneway. Both methods recycle the request parcel, so it must not be
 * used after the call.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface
{
  private final IBinder binder;
  private final String DESCR;

  protected RemoteProxy(IBinder paramIBinder, String paramString)
  {
    this.binder = paramIBinder;
    this.DESCR = paramString;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.binder;
  }

  /**
   * The interface token is written first, so the receiving side can check the descriptor before
   * reading any arguments.
   */
  protected final Parcel obtainRequest()
  {
    Parcel localParcel = Parcel.obtain();
    localParcel.writeInterfaceToken(this.DESCR);
    return localParcel;
  }

  /**
   * Waits for the remote call to return. readException rethrows any exception the remote side
   * wrote into the reply. Apart from that, the reply contents are discarded.
   */
  protected final void transactForReply(int paramInt, Parcel paramParcel)
    throws RemoteException
  {
    Parcel localParcel = Parcel.obtain();
    try
    {
      this.binder.transact(paramInt, paramParcel, localParcel, 0);
      localParcel.readException();
      return;
    }
    finally
    {
      // Both parcels are returned to the pool even when transact or readException throws.
      paramParcel.recycle();
      localParcel.recycle();
    }
  }

  /**
   * Sends without a reply parcel, so no result or remote exception is read back.
   */
  protected final void transactOneway(int paramInt, Parcel paramParcel)
  {
    try
    {
      try
      {
        // Flag 1 is passed as a literal.
        this.binder.transact(paramInt, paramParcel, null, 1);
        return;
      }
      finally
      {
        paramParcel.recycle();
      }
    }
    catch (Throwable localThrowable)
    {
      // Any failure, including a checked RemoteException, reaches the caller unchecked, because
      // this method declares no throws clause.
      throw rethrowUnchecked(localThrowable);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable paramThrowable) throws T
  {
    throw (T) paramThrowable;
  }
}
