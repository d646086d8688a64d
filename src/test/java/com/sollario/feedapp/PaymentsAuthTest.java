/*
 * Tests how MainActivity answers calls sent from Dart on the "IAP" and "Auth0SDK" channels. The
 * store catalogue and owned purchases are set up through static PlayStore calls. Each call goes
 * through send(), which runs the main looper so that replies and calls back toward Dart have
 * arrived before the assertions read them. Results arrive either as the direct Reply or as
 * separate calls to Dart, which sent() collects by method name. The IAP tests call init before any
 * other IAP method, because productInfo without it is rejected.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;

import io.flutter.plugin.common.DartSide;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Jobs 10 (IAP) and 11 (Auth0SDK): calls sent by Dart through MainActivity, against the store and Auth0 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAuthTest {
    private static final String MONTHLY = "mag.monthly";
    private static final String ISSUE = "issue.single";
    /**
     * Passed to own and letThrough, and expected back as its decimal string in expiryDate.
     */
    private static final long EXPIRY = 1900000000000L;

    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() {
        // Each Product is id, title, description, price and type; the catalogue lists MONTHLY
        // before ISSUE, and productInfo's test relies on that order differing from the request
        // order.
        PlayStore.open(new PlayStore.Product(MONTHLY, "Monthly", "Every edition for a month", "$4.99", "subs"),
                new PlayStore.Product(ISSUE, "Single issue", "Today's edition", "$0.99", "inapp"));
        // setup() creates, starts and resumes the activity before its DartSide is taken.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getDartSide();
    }

    @After
    public void closeStore() {
        // PlayStore state is reached through static calls and so would carry into the next test;
        // reopening it with no products resets it before the next setUp.
        PlayStore.open();
    }

    /** Dart's call with arguments given as key, value, ...; the main looper is idled after it. */
    private DartSide.Reply send(String channel, String method, Object... keyValues) {
        // Pairs are read two at a time, so ("productID", MONTHLY) becomes {productID=mag.monthly};
        // an odd count makes keyValues[i + 1] go out of bounds.
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartSide.Reply reply = dart.send(channel, method, args);
        // Replies and calls toward Dart may be posted to the main thread, so the looper is idled
        // before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The arguments of each call of method the app made toward Dart. */
    private List<Object> sent(String method) {
        List<Object> args = new ArrayList<>();
        // Calls are kept in the order the app made them, so index 0 is the earliest.
        for (DartSide.Call call : dart.calls()) {
            if (call.method.equals(method)) {
                args.add(call.arguments);
            }
        }
        return args;
    }

    private static void assertError(String message, DartSide.Reply reply) {
        assertEquals("error", reply.kind);
        assertEquals(message, reply.errorMessage);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @Test
    public void iapInitProductInfoAndReturnAllPurchases() {
        PlayStore.own(MONTHLY, EXPIRY);
        DartSide.Reply init = send("IAP", "init");
        assertEquals("success", init.kind);
        // init succeeds with an empty list as its value.
        assertEquals(Collections.emptyList(), init.value);

        // The ids are passed as one JSON array string, not as a list.
        List<?> products = (List<?>) send("IAP", "productInfo", "products", "[\"" + ISSUE + "\",\"" + MONTHLY + "\"]").value;
        assertEquals(2, products.size());
        // ISSUE was requested first, so results follow the request order rather than the catalogue
        // order.
        assertEquals(ISSUE, map(products.get(0)).get("productIdentifier"));
        Map<String, Object> monthly = map(products.get(1));
        assertEquals(MONTHLY, monthly.get("productIdentifier"));
        assertEquals("Monthly", monthly.get("localizedTitle"));
        assertEquals("Every edition for a month", monthly.get("localizedDescription"));
        assertEquals("$4.99", monthly.get("price"));
        assertEquals("subs", monthly.get("productType"));

        List<?> owned = (List<?>) send("IAP", "returnAllPurchases").value;
        assertEquals(1, owned.size());
        assertEquals(MONTHLY, map(owned.get(0)).get("productIdentifier"));
        assertEquals(Long.toString(EXPIRY), map(owned.get(0)).get("expiryDate"));
        // Only checks that some token is present; its value comes from the store.
        assertFalse(((String) map(owned.get(0)).get("purchaseToken")).isEmpty());
    }

    @Test
    public void productInfoErrors() {
        // productInfo before init is rejected before its arguments are looked at.
        assertError("Payments not previously been Init", send("IAP", "productInfo", "products", "[\"" + ISSUE + "\"]"));
        send("IAP", "init");
        assertError("No products supplied", send("IAP", "productInfo"));
        // Unterminated JSON, a missing argument and an id the store does not sell all give the
        // same error.
        assertError("No products supplied", send("IAP", "productInfo", "products", "[\"" + ISSUE));
        assertError("No products supplied", send("IAP", "productInfo", "products", "[\"not.sold\"]"));
    }

    @Test
    public void purchaseFailsUnlessTheStoreLetsItThrough() {
        send("IAP", "init");
        assertError("No product ID specified", send("IAP", "purchaseProduct"));
        // Without letThrough the store refuses the purchase, so the app both answers with an error
        // and calls "failed" on Dart with the product id.
        assertError("Purchase Failed", send("IAP", "purchaseProduct", "productID", MONTHLY));
        assertEquals(Collections.singletonList(Collections.singletonMap("productID", MONTHLY)), sent("failed"));
        assertTrue(sent("purchased").isEmpty());

        PlayStore.letThrough(MONTHLY, EXPIRY);
        DartSide.Reply bought = send("IAP", "purchaseProduct", "productID", MONTHLY);
        assertEquals("success", bought.kind);
        Map<String, Object> purchased = map(sent("purchased").get(0));
        assertEquals(MONTHLY, purchased.get("productID"));
        assertEquals(Long.toString(EXPIRY), purchased.get("expiryDate"));
        // The token sent to Dart must be the one the store recorded for the new purchase.
        assertEquals(PlayStore.queryPurchases().get(0).token, purchased.get("purchaseToken"));
        // Still one, so a successful purchase adds no further "failed" call.
        assertEquals(1, sent("failed").size());
    }

    @Test
    public void restoreWithNothingOwned() {
        send("IAP", "init");
        // restorePurchases gets no direct reply; its results come only as "restored" and
        // "restoreComplete" calls.
        assertFalse(send("IAP", "restorePurchases").answered);
        assertTrue(sent("restored").isEmpty());
        assertEquals(1, sent("restoreComplete").size());
        // With nothing owned, returnAllPurchases gives the same error text as productInfo without
        // products.
        assertError("No products supplied", send("IAP", "returnAllPurchases"));
    }

    @Test
    public void restoreSendsEachOwnedPurchaseThenRestoreComplete() {
        send("IAP", "init");
        // Owned after init; an expiry of 0 is reported as "0", and restored items follow the order
        // they were owned.
        PlayStore.own(ISSUE, 0);
        PlayStore.own(MONTHLY, EXPIRY);
        send("IAP", "restorePurchases");
        List<Object> restored = sent("restored");
        assertEquals(2, restored.size());
        assertEquals(ISSUE, map(restored.get(0)).get("productID"));
        assertEquals("0", map(restored.get(0)).get("expiryDate"));
        assertEquals(Long.toString(EXPIRY), map(restored.get(1)).get("expiryDate"));
        List<DartSide.Call> calls = dart.calls();
        // restoreComplete must come after every restored call.
        assertEquals("restoreComplete", calls.get(calls.size() - 1).method);
    }

    @Test
    public void platformTypeIsKindleOnAmazonDevices() {
        assertEquals("android", send("IAP", "getAndroidPlatformType").value);
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("kindle", send("IAP", "getAndroidPlatformType").value);
    }

    @Test
    public void activityResult52431RestoresAfterInit() {
        send("IAP", "init");
        PlayStore.own(MONTHLY, EXPIRY);
        Intent intent = new Intent(activity, MainActivity.class);
        // A result for request code 52431 makes the activity run a restore; init was sent first so
        // the restore is allowed.
        activity.startActivityForResult(intent, 52431);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MONTHLY, map(sent("restored").get(0)).get("productID"));
        assertEquals(1, sent("restoreComplete").size());
    }

    @Test
    public void auth0LoginGivesTheIdTokenAndLogoutSucceeds() throws Exception {
        send("Auth0SDK", "loginWithAuth0", "auth0clientid", "client-7", "auth0domain", "tenant.example",
                "auth0scheme", "feedapp", "auth0audience", "https://tenant.example/");
        String token = (String) sent("Auth0LoginSuccess").get(0);
        // The token has three dot-separated parts; the second, URL-safe Base64 decoded, is the
        // JSON claims.
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
        assertEquals("https://tenant.example/", claims.getString("iss"));
        assertEquals("client-7", claims.getString("aud"));
        assertEquals("https://tenant.example/userinfo", claims.getString("audience"));
        assertEquals("openid profile email acs_cookie acs_cookie_secure", claims.getString("scope"));

        send("Auth0SDK", "logoutWithAuth0", "auth0scheme", "feedapp");
        // Logout calls Auth0LogoutSuccess once with null arguments.
        assertEquals(Collections.singletonList(null), sent("Auth0LogoutSuccess"));
    }

    @Test
    public void failedLoginIsAnsweredWithAnError() {
        // The ID token's issuer is the domain's, not this audience
        DartSide.Reply reply = send("Auth0SDK", "loginWithAuth0", "auth0clientid", "client-7", "auth0domain", "tenant.example",
                "auth0scheme", "feedapp", "auth0audience", "https://other.example/");
        // The failure comes back as the reply's error code, with the rejected audience in its
        // message.
        assertEquals("Auth0LoginFailure", reply.errorCode);
        assertTrue(reply.errorMessage, reply.errorMessage.contains("https://other.example/"));
        assertTrue(sent("Auth0LoginSuccess").isEmpty());
    }

    @Test
    public void loginWithAMissingArgumentDoesNothing() {
        // auth0scheme is left out; the call then gets no reply and sends nothing to Dart.
        DartSide.Reply reply = send("Auth0SDK", "loginWithAuth0", "auth0clientid", "client-7",
                "auth0domain", "tenant.example", "auth0audience", "https://tenant.example/");
        assertFalse(reply.answered);
        assertTrue(sent("Auth0LoginSuccess").isEmpty());
    }
}
