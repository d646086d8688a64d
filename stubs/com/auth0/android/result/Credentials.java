// Stand-in for Auth0's Credentials: what a login gives, here its ID token.
package com.auth0.android.result;

public class Credentials {
    private final String idToken;

    public Credentials(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
