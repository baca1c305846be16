/*
 * Stand-in for AppAuth's AuthorizationException: why a discovery, authorization or token step
 * failed. No authorization result ever comes back in this build, so fromIntent finds none.
 */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationException extends Exception {

    AuthorizationException(String message) {
        super(message);
    }

    public static AuthorizationException fromIntent(Intent data) {
        return null;
    }
}
