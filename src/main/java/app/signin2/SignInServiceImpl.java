/*
 * Service-side handler for two sign-in requests, each of which first rejects any binder caller
 * that the UID check does not accept by throwing a SecurityException. When an account is stored,
 * releaseSignIn builds a GoogleSignInClient from the stored options; otherwise it uses
 * GoogleSignInOptions.w, and it calls a different client method in each case. clearSession empties
 * the shared SignInSession.
 */
package app.signin2;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import t0.p_2;

public final class SignInServiceImpl extends SignInServiceStub {
    private final Context context;

    public SignInServiceImpl(Context context) {
        this.context = context;
    }

    private final void checkCallerIsGooglePlay() {
        // Uses the UID of the process making the current binder call. The message reads, for
        // example, "Calling UID 10057 is not Google Play services."
        if (!p_2.a(this.context, Binder.getCallingUid())) {
            int callingUid = Binder.getCallingUid();
            // 52 is only the builder's starting capacity; a longer message still grows it.
            StringBuilder sb = new StringBuilder(52);
            sb.append("Calling UID ");
            sb.append(callingUid);
            sb.append(" is not Google Play services.");
            throw new SecurityException(sb.toString());
        }
    }

    @Override // app.signin2.SignInServiceStub
    public final void releaseSignIn() {
        checkCallerIsGooglePlay();
        ArgumentUtils helper = ArgumentUtils.getInstance(this.context);
        GoogleSignInAccount account = helper.getAccount();
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.w;
        // Stored options are used only when a stored account exists, so both values come from the
        // same ArgumentUtils instance.
        if (account != null) {
            defaultOptions = helper.getOptions();
        }
        GoogleSignInClient client = GoogleSignIn.getClient(this.context, defaultOptions);
        if (account != null) {
            client.r();
        } else {
            client.s();
        }
    }

    @Override // app.signin2.SignInServiceStub
    public final void clearSession() {
        checkCallerIsGooglePlay();
        // Runs after the caller check, so a rejected caller leaves the session as it was.
        SignInSession.getInstance(this.context).clear();
    }
}
