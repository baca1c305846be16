/*
 * Turns a raw IBinder into an IAdvertisingIdService. A null binder gives null. When the binder has
 * a local implementation in the same process, that object is returned directly. Otherwise the
 * binder is wrapped in an IdServiceProxy that makes calls across processes.
 */
package teldatro;

import android.os.IBinder;
import android.os.IInterface;

public abstract class Stub extends BinderBase
	implements IAdvertisingIdService
{
	public static IAdvertisingIdService asInterface(IBinder paramIBinder)
	{
		if (paramIBinder == null)
			return null;
		IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		if ((localIInterface instanceof IAdvertisingIdService))
			return (IAdvertisingIdService)localIInterface;
		return new IdServiceProxy(paramIBinder);
	}
}
