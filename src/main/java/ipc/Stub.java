/*
 * Service-side base for Binder interfaces. It registers itself under a descriptor, checks the
 * interface token on incoming calls, and hands each call to the subclass through
 * dispatchTransaction.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class Stub extends Binder implements IInterface
{
  /**
   * attachInterface lets queryLocalInterface with this descriptor return this object for callers
   * in the same process.
   */
  protected Stub(String paramString)
  {
    attachInterface(this, paramString);
  }

  @Override
  public final IBinder asBinder()
  {
    return this;
  }

  @Override
  public final boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    // Codes above 16777215 are offered to Binder's own handling first. If that returns false, they
    // still reach dispatchTransaction, without an interface check.
    if (paramInt1 > 16777215)
    {
      if (super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2)) {
        return true;
      }
    }
    else {
      // Codes up to 16777215 must carry a token equal to this descriptor. enforceInterface throws
      // SecurityException when the token doesn't match.
      paramParcel1.enforceInterface(getInterfaceDescriptor());
    }
    return dispatchTransaction(paramInt1, paramParcel1, paramParcel2, paramInt2);
  }

  protected abstract boolean dispatchTransaction(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2);
}
