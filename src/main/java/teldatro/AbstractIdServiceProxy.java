/*
 * Holds the remote IBinder and provides two binder helpers for subclasses. newParcelWithToken
 * builds a request parcel headed by the interface token. transactAndRead sends the request
 * synchronously and returns the reply. The request is always recycled, and the caller owns the
 * returned reply and must recycle it.
 */
package teldatro;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AbstractIdServiceProxy
	implements IInterface
{
	private final String descriptor;
	private final IBinder remote;

	// The descriptor argument is ignored; the advertising id service token is always used.
	protected AbstractIdServiceProxy(IBinder paramIBinder, String paramString)
	{
		this.remote = paramIBinder;
		this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	}

	@Override
	public final IBinder asBinder()
	{
		return this.remote;
	}

	protected final Parcel newParcelWithToken()
	{
		Parcel localParcel = Parcel.obtain();
		localParcel.writeInterfaceToken(this.descriptor);
		return localParcel;
	}

	protected final Parcel transactAndRead(int paramInt, Parcel paramParcel)
		throws RemoteException
	{
		Parcel localParcel = Parcel.obtain();
		try
		{
			// A flags value of 0 makes the call synchronous, so it waits until the reply is
			// filled.
			this.remote.transact(paramInt, paramParcel, localParcel, 0);
			localParcel.readException();
			return localParcel;
		}
		catch (RuntimeException localRuntimeException)
		{
			// readException rethrows a remote failure as a RuntimeException such as
			// SecurityException. The reply is recycled before the exception is passed on.
			localParcel.recycle();
			throw localRuntimeException;
		}
		finally
		{
			paramParcel.recycle();
		}
	}
}
