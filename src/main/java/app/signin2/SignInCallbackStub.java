/*
 * Receiving side of the sign-in callback binder interface. The transaction handler takes the
 * result values for each call code from the parcel and hands them to the matching SignInCallbacks
 * method, then writes an empty success reply.
 */
package app.signin2;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbackStub extends A0.c_2 implements SignInCallbacks {
    public SignInCallbackStub() {
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override // A0.c_2
    protected final boolean d(int code, Parcel parcel, Parcel reply, int flags) {
        // Codes 101, 102 and 103 map to the sign-in, revoke and sign-out results. Code 101 takes
        // an account followed by a status from the parcel.
        if (code == 101) {
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) A0.d_2.a(parcel, GoogleSignInAccount.CREATOR);
            Status status = (Status) A0.d_2.a(parcel, Status.CREATOR);
            A0.d_2.b(parcel);
            onSignInResult(googleSignInAccount, status);
        } else if (code == 102) {
            Status status2 = (Status) A0.d_2.a(parcel, Status.CREATOR);
            A0.d_2.b(parcel);
            onRevokeResult(status2);
        } else if (code != 103) {
            // Unknown codes return false and leave the reply untouched.
            return false;
        } else {
            Status status3 = (Status) A0.d_2.a(parcel, Status.CREATOR);
            A0.d_2.b(parcel);
            onSignOutResult(status3);
        }
        reply.writeNoException();
        return true;
    }
}
