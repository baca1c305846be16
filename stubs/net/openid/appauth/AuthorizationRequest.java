/*
 * Stand-in for AppAuth's AuthorizationRequest and its Builder: the client id, response type,
 * redirect URI and scope of one code-flow request against a configuration.
 */
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationRequest {
    final AuthorizationServiceConfiguration configuration;
    final String clientId;
    final String responseType;
    final Uri redirectUri;
    final String scope;

    AuthorizationRequest(Builder builder) {
        this.configuration = builder.configuration;
        this.clientId = builder.clientId;
        this.responseType = builder.responseType;
        this.redirectUri = builder.redirectUri;
        this.scope = builder.scope;
    }

    public static class Builder {
        final AuthorizationServiceConfiguration configuration;
        final String clientId;
        final String responseType;
        final Uri redirectUri;
        String scope;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId,
                String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
