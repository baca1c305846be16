/*
 * Client side of IAdvertisingIdService that sends each call through the base class helpers. getId
 * sends transaction code 1 and reads a string back. isAdTrackingLimited sends code 2 with a
 * boolean and reads a boolean back. Each method recycles its reply after reading it.
 */
package teldatro;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IdServiceProxy extends AbstractIdServiceProxy
	implements IAdvertisingIdService
{
	IdServiceProxy(IBinder paramIBinder)
	{
		super(paramIBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final String getId()
		throws RemoteException
	{
		// The request parcel carries only the interface token, and transactAndRead recycles it.
		Parcel localParcel = transactAndRead(1, newParcelWithToken());
		String str = localParcel.readString();
		localParcel.recycle();
		return str;
	}

	@Override
	public final boolean isAdTrackingLimited(boolean paramBoolean)
		throws RemoteException
	{
		Parcel localParcel = newParcelWithToken();
		// The request flag is always sent as true.
		ParcelUtils.writeBoolean(localParcel, true);
		Parcel localParcel2 = transactAndRead(2, localParcel);
		boolean bool = ParcelUtils.readBoolean(localParcel2);
		// The reply is recycled only after the boolean has been read from it.
		localParcel2.recycle();
		return bool;
	}
}
