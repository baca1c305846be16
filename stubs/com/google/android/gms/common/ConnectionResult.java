/*
 * Stand-in for Play services' ConnectionResult: the error code of a failed connection and the
 * intent, if any, that could resolve it. The GoogleApiClient stand-in never connects, so none is
 * made in this build.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
    private final int errorCode;
    private final PendingIntent resolution;

    ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
