// Stand-in for Auth0's VoidCallback: how a web logout ends.
package com.auth0.android.provider;

import com.auth0.android.Auth0Exception;

public interface VoidCallback {
    void onSuccess(Void payload);

    void onFailure(Auth0Exception exception);
}
