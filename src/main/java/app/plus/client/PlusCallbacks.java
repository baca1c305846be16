/*
 * Callback contract taking a GoogleApiClient: report a result, or supply an account name.
 */
package app.plus.client;

import googleapi.GoogleApiClient;

public interface PlusCallbacks {
    void onResult(GoogleApiClient client);

    String getAccountName(GoogleApiClient client);
}
