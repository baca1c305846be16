/*
 * Stand-in for Play services' GoogleApiClient and its two callback interfaces. Only the calls the
 * login screen makes are declared; this build has no Play services to connect to, so it creates
 * no client and no sign-in through it ever succeeds.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
