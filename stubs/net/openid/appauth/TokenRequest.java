/*
 * Stand-in for AppAuth's TokenRequest, the exchange of an authorization code for tokens. It
 * carries nothing here, since no code is ever issued.
 */
package net.openid.appauth;

public class TokenRequest {

    TokenRequest() {
    }
}
