/*
 * Stand-in for AppAuth's TokenResponse. The AuthorizationService stand-in makes none, so no
 * access token is ever handed to the app.
 */
package net.openid.appauth;

public class TokenResponse {
    public final String accessToken;

    TokenResponse(String accessToken) {
        this.accessToken = accessToken;
    }
}
