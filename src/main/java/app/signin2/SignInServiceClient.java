/*
 * Calling side of the sign-in service binder interface. Each method packs the callbacks object and
 * then the sign-in options into a parcel and sends it under its own call code. Codes 102 and 103
 * are the same numbers that SignInCallbackStub uses for revoke and sign-out results.
 */
package app.signin2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceClient extends A0.a_2 implements IInterface {
    /**
     * Package-private, so instances can only be made within app.signin2.
     */
    SignInServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void revokeAccess(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel newInterfaceParcel = d();
        A0.d_2.d(newInterfaceParcel, signInCallbacks);
        A0.d_2.c(newInterfaceParcel, googleSignInOptions);
        e(102, newInterfaceParcel);
    }

    public final void signOut(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel newInterfaceParcel = d();
        A0.d_2.d(newInterfaceParcel, signInCallbacks);
        A0.d_2.c(newInterfaceParcel, googleSignInOptions);
        e(103, newInterfaceParcel);
    }
}
