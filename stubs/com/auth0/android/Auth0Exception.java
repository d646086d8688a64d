// Stand-in for Auth0's Auth0Exception: an error of the Auth0 SDK.
package com.auth0.android;

public class Auth0Exception extends RuntimeException {
    public Auth0Exception(String message) {
        super(message);
    }
}
