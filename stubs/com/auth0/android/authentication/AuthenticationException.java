// Stand-in for Auth0's AuthenticationException: a failed login, with its description.
package com.auth0.android.authentication;

import com.auth0.android.Auth0Exception;

public class AuthenticationException extends Auth0Exception {
    public AuthenticationException(String description) {
        super(description);
    }

    public String getDescription() {
        return getMessage();
    }
}
