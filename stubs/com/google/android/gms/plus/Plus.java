/*
 * Stand-in for the retired Google+ client's Plus.AccountApi. No account is ever signed in through
 * it: getAccountName gives null and clearDefaultAccount has nothing to clear.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static class Account {
        Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            return null;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
