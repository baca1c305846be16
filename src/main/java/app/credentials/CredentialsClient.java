/*
 * Binds to the service named by SERVICE_DESCRIPTOR and the start action from E(), and wraps the
 * returned binder in a CredentialsServiceProxy. The constructor builds one options object holding
 * a fresh random token, and z() returns it as a Bundle on each call.
 */
package app.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import f0.g_2;

public final class CredentialsClient extends com.google.android.gms.common.internal.c_2 {
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    private final g_2 options;

    public CredentialsClient(Context context, Looper looper, o0.b_2 settings, g_2 authOptions, l0.f_2.a_2 connectedListener, l0.f_2.b_2 failedListener) {
        super(context, looper, 68, settings, connectedListener, failedListener);
        // A null authOptions falls back to g_2.d; a new token from TokenGenerator is then added,
        // so each client instance carries its own value.
        f0.f_2 builder = new f0.f_2(authOptions == null ? g_2.d : authOptions);
        builder.a(TokenGenerator.generateToken());
        this.options = new g_2(builder);
    }

    @Override
    protected final String D() {
        return SERVICE_DESCRIPTOR;
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int i() {
        return 12800000;
    }

    @Override
    protected final IInterface r(IBinder binder) {
        // A null binder gives a null interface.
        if (binder == null) {
            return null;
        }
        // An object already attached in this process under the descriptor is reused when it is a
        // CredentialsServiceProxy; otherwise a new proxy wraps the binder.
        IInterface queryLocalInterface = binder.queryLocalInterface(SERVICE_DESCRIPTOR);
        return queryLocalInterface instanceof CredentialsServiceProxy ? (CredentialsServiceProxy) queryLocalInterface : new CredentialsServiceProxy(binder);
    }

    @Override
    protected final Bundle z() {
        return this.options.a();
    }
}
