/*
 * Client-side binder proxy that sends a button-creation request as transaction code 1 and returns
 * the wrapped view from the reply.
 */
package plusone;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import y0.IObjectWrapper;

import internal.BinderInterfaceProxy;
import internal.ParcelWriter;

public final class PlusOneButtonCreatorProxy extends BinderInterfaceProxy
        implements IPlusOneButtonCreator {

    PlusOneButtonCreatorProxy(IBinder impl) {
        super(impl, "com.google.android.gms.plus.internal.IPlusOneButtonCreator");
    }

    @Override
    public final IObjectWrapper A(
            IObjectWrapper context, int size, int annotation, String url, int activityRequestCode)
            throws RemoteException {

        Parcel args = createRequest();
        // The wrapped context, size, annotation, url and request code are written in this order,
        // which must match the order in which the remote side reads them.
        ParcelWriter.writeStrongInterface(args, context);
        args.writeInt(size);
        args.writeInt(annotation);
        args.writeString(url);
        args.writeInt(activityRequestCode);
        Parcel result = transactWithReply(1, args);
        IObjectWrapper button = IObjectWrapper.Stub.asInterface(result.readStrongBinder());
        // The reply parcel is recycled once the binder has been read from it.
        result.recycle();
        return button;
    }
}
