/*
 * Stand-in for AppAuth's AuthorizationService. It shows no sign-in page and exchanges no code:
 * the request intent names no activity, so no authorization ever completes on its own, and a
 * token request is answered with an AuthorizationException.
 */
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;

public class AuthorizationService {

    public AuthorizationService(Context context) {
    }

    public Intent getAuthorizationRequestIntent(AuthorizationRequest request) {
        return new Intent();
    }

    public void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        callback.onTokenRequestCompleted(null,
                new AuthorizationException("No token endpoint: sign-in is not available in this build"));
    }

    /** Nothing to release: the stand-in holds no browser session or connection. */
    public void dispose() {
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception);
    }
}
