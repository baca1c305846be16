/*
 * Builds the client for SignInApi.api. It casts the options to SignInOptions and creates a
 * SignInClientImpl from the context, looper and client settings, a bundle derived from those
 * settings, and the two connection listeners.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends googleapi.Api.ClientBuilder {

  @Override
  public final googleapi.Api.Client buildClient(
      Context context,
      Looper looper,
      apicommon.ApiClient settings,
      Object options,
      googleapi.ClientConnection.ConnectionCallbacks connectionCallbacks,
      googleapi.ClientConnection.ConnectionFailedListener onConnectionFailedListener) {

    // Options of any other type fail here with ClassCastException; null passes the cast.
    SignInOptions signInOptions = (SignInOptions) options;
    return new com.google.android.gms.signin.internal.SignInClientImpl(
        context,
        looper,
        true,
        settings,
        com.google.android.gms.signin.internal.SignInClientImpl.createBundleFromClientSettings(settings),
        connectionCallbacks,
        onConnectionFailedListener);
  }
}
