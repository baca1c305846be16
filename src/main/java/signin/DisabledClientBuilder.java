/*
 * Client builder behind SignInApi's internal API. Its buildClient never returns a client: it runs
 * a type check on the options and then throws.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class DisabledClientBuilder extends googleapi.Api.ClientBuilder {

  @Override
  public final googleapi.Api.Client buildClient(Context context, Looper looper, apicommon.ApiClient settings,
      Object options,
      googleapi.ClientConnection.ConnectionCallbacks connectionCallbacks,
      googleapi.ClientConnection.ConnectionFailedListener onConnectionFailedListener) {
    android.support.v4.media.TypeChecks.checkType(options);
    int flag = com.google.android.gms.signin.internal.SignInClientImpl.CLIENT_FLAG;
    // throw null raises a NullPointerException, so every call ends with that exception.
    throw null;
  }
}
