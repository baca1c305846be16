package y0;

import android.os.IBinder;

import app.text.RemoteProxy;

/**
 * Client-side proxy for a remote IObjectWrapper, bound to the same descriptor as Stub.
 */
public final class d_2 extends RemoteProxy implements IObjectWrapper {
    d_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
