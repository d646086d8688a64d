/*
 * Runs Auth0 hosted login and logout for Flutter through the browser. registerWith stores the
 * registrar, channel and a main-looper Handler in static fields and installs one instance as the
 * handler, so it must run before any call arrives. A login call replaces the default client with
 * one built from the client id and domain Flutter supplies, then starts the flow on the
 * registrar's current activity. Every Auth0 callback posts its work through the shared Handler, so
 * channel calls and Result answers happen on the main thread.
 */
package com.sollario.feedapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.auth0.android.Auth0;
import com.auth0.android.Auth0Exception;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.VoidCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Method-channel handler on "Auth0SDK" for web login and logout; results go back to Flutter as
 * "Auth0LoginSuccess" or "Auth0LogoutSuccess" calls on the same channel, not through the Result,
 * which answers only a failed login or logout, with an error.
 */
public class Auth0ServicePlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = "Auth0SDK";
    private static final String CHANNEL_NAME = "Auth0SDK";

    protected Context ctx;
    private static PluginRegistry.Registrar mRegistrar;
    private Auth0 auth0;
    public static MethodChannel channel;
    /**
     * Assigned after setMethodCallHandler in registerWith. Login and logout callbacks use it to
     * get back onto the main looper.
     */
    private static Handler handler;
    private EventChannel.EventSink eventSink;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        mRegistrar = registrar;
        final Auth0ServicePlugin instance = new Auth0ServicePlugin(registrar.context());
        channel.setMethodCallHandler(instance);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds a default client from the context. Any exception is printed and swallowed, which
     * leaves auth0 null until a login call replaces it.
     */
    private Auth0ServicePlugin(Context context) {
        ctx = context;

        try {
            auth0 = new Auth0(context);
            auth0.setOIDCConformant(true);
            auth0.setLoggingEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "loginWithAuth0":
                    Log.d("Auth0", "Auth0");
                    String clientId = call.argument("auth0clientid");
                    String domain = call.argument("auth0domain");
                    String scheme = call.argument("auth0scheme");
                    String audience = call.argument("auth0audience");

                    // All four arguments are required; if any is missing nothing happens and the
                    // Result is never answered; a login that fails answers it with an error.
                    if (clientId != null && domain != null && audience != null && scheme != null) {

                        // The new client stays in the field, so a later logout uses the client
                        // from the most recent login.
                        auth0 = new Auth0(clientId, domain);
                        auth0.setOIDCConformant(true);
                        login(scheme, audience, result);
                    }

                    break;

                case "logoutWithAuth0":
                    String tempScheme = call.argument("auth0scheme");
                    if (tempScheme != null) {
                        logout(tempScheme, result);
                    }
                    // "logoutWithAuth0" also leaves the Result unanswered unless the logout fails,
                    // including when the scheme is missing; unknown methods fall through the same way.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Exceptions thrown while the call is being dispatched reach Flutter as an error here;
            // failures inside the async Auth0 flow are answered by its callbacks.
            result.error("IOException encountered", call.method, e);
        }
    }


    /**
     * Ends the Auth0 browser session with the given callback scheme. It uses whichever client
     * auth0 holds at that moment: the last login's client, or the context-built default.
     */
    private void logout(final String scheme, final MethodChannel.Result result) {
        WebAuthProvider.logout(auth0).withScheme(scheme).start(mRegistrar.activity(), new VoidCallback() {
            @Override
            public void onSuccess(Void payload) {
                try {
                    if (handler != null) {
                        handler.post(() -> {
                            try {
                                if (channel != null) {
                                    // The payload is typed Void, so Flutter receives null as the
                                    // argument.
                                    channel.invokeMethod("Auth0LogoutSuccess", payload);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Auth0Exception exception) {
                // A failure answers the original Result with the exception message, posted to the
                // main thread.
                handler.post(() -> result.error("Auth0LogoutFailure", exception.getMessage(), null));
            }
        });
    }

    /**
     * Requests OpenID profile and email plus the cookie scopes. The audience string serves as the
     * ID-token issuer to verify, and it is also sent as the API audience with "userinfo" appended
     * directly, with no separator added.
     */
    private void login(String scheme, String audience, final MethodChannel.Result result) {
        try {
            WebAuthProvider.login(auth0)
                    .withScheme(scheme)
                    .withScope("openid profile email acs_cookie acs_cookie_secure")
                    .withIdTokenVerificationIssuer(audience)
                    .withAudience(audience + "userinfo")

                    .start(mRegistrar.activity(), new AuthCallback() {
                        @Override
                        public void onFailure(final Dialog dialog) {
                            Log.d(TAG, "onFailure");
                            handler.post(() -> result.error("Auth0LoginFailure", "onFailure", null));
                        }

                        @Override
                        public void onFailure(AuthenticationException exception) {
                            Log.d(TAG, exception.getDescription());
                            handler.post(() -> result.error("Auth0LoginFailure", exception.getDescription(), null));
                        }

                        @Override
                        public void onSuccess(final Credentials credentials) {
                            Log.d(TAG, "Success");
                            try {
                                if (handler != null) {
                                    // Deliver the ID token to Flutter on the main thread
                                    handler.post(() -> {
                                        try {
                                            if (channel != null) {
                                                // Only the ID token is sent. The other values in the
                                                // credentials are not passed on.
                                                channel.invokeMethod("Auth0LoginSuccess", credentials.getIdToken());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the flow are caught here, not in
            // onMethodCall. They are only printed, so the Result stays unanswered.
            e.printStackTrace();
        }
    }


}
