/*
 * Callback methods for the outcome of sign-in, access revocation and sign-out. SignInCallbackStub
 * dispatches incoming binder calls to them, and SignInServiceClient passes an implementation with
 * each request.
 */
package app.signin2;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {
    void onRevokeResult(Status status);

    void onSignInResult(GoogleSignInAccount googleSignInAccount, Status status);

    void onSignOutResult(Status status);
}
