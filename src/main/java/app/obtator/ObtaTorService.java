/*
 * Binder service interface whose stub registers itself under DESCRIPTOR and sorts incoming
 * transactions by code. The interface query writes back the descriptor. The first call code reads
 * a strong binder from the parcel, converts it through ObtaTorCallback.CallbackStub.asInterface
 * and passes it to registerCallback.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ObtaTorService extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void registerCallback(ObtaTorCallback callback);

    abstract class ServiceStub extends Binder implements ObtaTorService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        public ServiceStub() {
            // attachInterface lets queryLocalInterface(DESCRIPTOR) in the same process return this
            // object directly.
            this.attachInterface(this, DESCRIPTOR);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token, so they alone run enforceInterface,
            // which throws SecurityException on a mismatched token; INTERFACE_TRANSACTION skips
            // the check.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == Binder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == Binder.FIRST_CALL_TRANSACTION) {
                // No reply is written, and a null binder in the parcel becomes a null callback.
                registerCallback(ObtaTorCallback.CallbackStub.asInterface(data.readStrongBinder()));
                return true;
            } else {
                // Any other code, for example FIRST_CALL_TRANSACTION + 1, goes to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
