// Stand-in for Auth0's Auth0 (the account: client id and tenant domain). Built from a context it
// reads the string resources com_auth0_client_id and com_auth0_domain, and throws when they're missing.
package com.auth0.android;

import android.content.Context;

public class Auth0 {
    private final String clientId;
    private final String domain;
    private boolean oidcConformant;
    private boolean loggingEnabled;

    /**
     * Throws when either string resource is missing, as Auth0 itself does.
     */
    public Auth0(Context context) {
        this(setting(context, "com_auth0_client_id"), setting(context, "com_auth0_domain"));
    }

    public Auth0(String clientId, String domain) {
        this.clientId = clientId;
        this.domain = domain;
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("Missing string resource " + name);
        }
        return context.getString(id);
    }

    public String getClientId() {
        return clientId;
    }

    public String getDomain() {
        return domain;
    }

    public void setOIDCConformant(boolean oidcConformant) {
        this.oidcConformant = oidcConformant;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
