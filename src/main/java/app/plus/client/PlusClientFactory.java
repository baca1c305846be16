/*
 * Builds the Plus client when the Google API framework asks for one. It reads the options as a
 * PlusOptions.Builder, substitutes a fresh builder when none was given, and packs the settings'
 * account name, the settings' scopes as strings, the builder's scopes and the app package name
 * into a zzn object passed to PlusClient with both connection listeners.
 */
package app.plus.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.zzn;

import googleapi.Api;
import googleapi.GoogleApiClient;

import googleclient.ApiClient;

import googleutil.ScopeUtils;

import plusone.PlusClient;

final class PlusClientFactory extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ApiClient clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.ConnectionFailedListener connectionFailedListener) {
        // The options must be a PlusOptions.Builder or null; any other type fails this cast with
        // ClassCastException.
        PlusOptions.Builder plusOptions = (PlusOptions.Builder) apiOptions;
        if (plusOptions == null) {
            plusOptions = new PlusOptions.Builder();
        }

        return new PlusClient(context, looper, clientSettings, new zzn(clientSettings.getAccount().name, ScopeUtils.toScopeStrings(clientSettings.getScopes()), (String[]) plusOptions.scopes.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectedListener, connectionFailedListener);
    }
}
