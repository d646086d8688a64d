// Stand-in for Auth0's WebAuthProvider (login and logout in the browser). The tenant signs the user
// in at once: a login gives an unsigned ID token (JWT, alg "none") whose claims are made from the
// request (iss "https://<domain>/", aud the client id, scope, audience), unless the issuer to verify
// differs from iss; a logout succeeds.
package com.auth0.android.provider;

import android.app.Activity;
import android.util.Base64;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and logout builders whose start calls answer the callback at once, inside the call.
 */
public class WebAuthProvider {

    public static Builder login(Auth0 account) {
        return new Builder(account);
    }

    public static LogoutBuilder logout(Auth0 account) {
        return new LogoutBuilder(account);
    }

    public static class Builder {
        private final Auth0 account;
        private String scheme = "https";
        private String scope = "openid profile email";
        private String issuer;
        private String audience;

        Builder(Auth0 account) {
            this.account = account;
        }

        public Builder withScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder withScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder withIdTokenVerificationIssuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder withAudience(String audience) {
            this.audience = audience;
            return this;
        }

        /**
         * Unlike Auth0, which opens the login page in a browser, this ignores activity and scheme
         * and builds an unsigned token itself.
         */
        public void start(Activity activity, AuthCallback callback) {
            String iss = "https://" + account.getDomain() + "/";
            if (issuer != null && !issuer.equals(iss)) {
                callback.onFailure(new AuthenticationException("Issuer (iss) claim mismatch in the ID token, expected \"" + issuer + "\", found \"" + iss + "\""));
                return;
            }
            try {
                JSONObject claims = new JSONObject().put("iss", iss).put("aud", account.getClientId())
                        .put("scope", scope).put("audience", audience);
                callback.onSuccess(new Credentials(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + "."));
            } catch (JSONException e) {
                callback.onFailure(new AuthenticationException(e.getMessage()));
            }
        }

        private static String part(String json) {
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }

    public static class LogoutBuilder {
        private final Auth0 account;
        private String scheme = "https";

        LogoutBuilder(Auth0 account) {
            this.account = account;
        }

        public LogoutBuilder withScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        /**
         * Unlike Auth0, which opens the logout page in a browser, this ignores activity and
         * scheme.
         */
        public void start(Activity activity, VoidCallback callback) {
            callback.onSuccess(null);
        }
    }
}
