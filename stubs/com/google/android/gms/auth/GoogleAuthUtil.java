/*
 * Stand-in for Play services' GoogleAuthUtil. There is no Play services account service here, so
 * no token is ever handed out: getToken always fails with an IOException.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        throw new IOException("No Google account token for " + accountName
                + ": Play services sign-in is not available in this build");
    }
}
