/*
 * Client-side proxy that binds a remote binder to the IObjectWrapper descriptor.
 */
package y0;

import android.os.IBinder;

import app.text.RemoteProxy;

public final class ObjectWrapperProxy extends RemoteProxy implements IObjectWrapper {
    ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
