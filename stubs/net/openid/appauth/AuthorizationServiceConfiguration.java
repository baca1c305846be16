/*
 * Stand-in for AppAuth's AuthorizationServiceConfiguration, the endpoints read from an issuer's
 * discovery document. This build contacts no sign-in service, so a fetch never yields a
 * configuration: the callback is told, on the main thread, that discovery failed.
 */
package net.openid.appauth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AuthorizationServiceConfiguration {

    private AuthorizationServiceConfiguration() {
    }

    public static void fetchFromIssuer(final Uri issuerUri, final RetrieveConfigurationCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFetchConfigurationCompleted(null, new AuthorizationException(
                        "No discovery document from " + issuerUri + ": sign-in is not available in this build"));
            }
        });
    }

    public interface RetrieveConfigurationCallback {
        void onFetchConfigurationCompleted(AuthorizationServiceConfiguration configuration,
                AuthorizationException exception);
    }
}
