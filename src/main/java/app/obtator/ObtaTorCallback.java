/*
 * Binder interface for a callback object, identified by a descriptor string built at class load by
 * replacing every '$' with '.'. CallbackStub.asInterface turns an incoming IBinder into an
 * ObtaTorCallback. It prefers an object already living in this process and otherwise wraps the
 * binder in a proxy.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ObtaTorCallback extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class CallbackStub extends Binder implements ObtaTorCallback {

        /**
         * A null binder gives null. If queryLocalInterface finds an ObtaTorCallback registered
         * under DESCRIPTOR in this process, that object is returned directly and no proxy is made.
         */
        public static ObtaTorCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface queriedLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queriedLocalInterface != null && queriedLocalInterface instanceof ObtaTorCallback) {
                return (ObtaTorCallback) queriedLocalInterface;
            }

            return new CallbackProxy(iBinder);
        }


        /**
         * Wraps a remote binder as a callback.
         */
        private static class CallbackProxy implements ObtaTorCallback {
            /**
             * The proxy only holds the binder, and asBinder hands it back unchanged.
             */
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

    }

}
