/*
 * Stand-in for AppAuth's AuthorizationResponse, the code an authorization hands back. The
 * AuthorizationService stand-in never completes an authorization, so fromIntent finds none.
 */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationResponse {

    private AuthorizationResponse() {
    }

    public static AuthorizationResponse fromIntent(Intent data) {
        return null;
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest();
    }
}
