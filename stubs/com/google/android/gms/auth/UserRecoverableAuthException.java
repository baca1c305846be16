/*
 * Stand-in for Play services' UserRecoverableAuthException: an auth failure that the user could
 * fix through the intent it carries. The GoogleAuthUtil stand-in never throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
