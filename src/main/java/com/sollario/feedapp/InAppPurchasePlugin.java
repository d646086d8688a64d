/*
 * Exposes a billing wrapper, PaymentsManager, to Flutter over the "IAP" channel. registerWith
 * installs one instance and also keeps it in a static field, so native code can reach
 * checkRestorePurchases through getInstance. The payment calls are reposted onto mHandler's
 * looper, and each needs an earlier "init" to have created mPaymentsManager; otherwise it answers
 * with an error. Results reach Flutter in two ways. Product queries and purchases answer the
 * call's Result. Purchase outcomes and restores are also pushed as "purchased", "failed",
 * "restored" and "restoreComplete" calls on the channel.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.payments.PaymentsManager;
import com.sollario.feedapp.payments.SKUHolder;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.Listeners;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class InAppPurchasePlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = InAppPurchasePlugin.class.getSimpleName();
    private static final String CHANNEL_NAME = "IAP";

    /**
     * Set by registerWith and returned by getInstance. It stays null until registration has run.
     */
    public static InAppPurchasePlugin inAppPurchasePlugin;

    Context ctx;
    protected PaymentsManager mPaymentsManager;
    private static PluginRegistry.Registrar mRegistrar;
    public static MethodChannel channel;
    /**
     * True only while an init is pending. Both init callbacks check and clear it, so the init
     * Result is answered at most once even if the manager reports more than once.
     */
    private boolean mPaymentsInitialized = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the plugin. Posting
     * to it defers each payment call to a later turn of that looper.
     */
    private Handler mHandler;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        mRegistrar = registrar;
        final InAppPurchasePlugin instance = new InAppPurchasePlugin(registrar.context());
        channel.setMethodCallHandler(instance);
        inAppPurchasePlugin = instance;
    }

    public static InAppPurchasePlugin getInstance() {
        return inAppPurchasePlugin;
    }

    private InAppPurchasePlugin(Context context) {
        ctx = context;
        mHandler = new Handler();
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        try {
            // Method names not listed here leave the Result unanswered.
            switch (call.method) {
                case "restorePurchases":
                    // The work is posted rather than run inline, so onMethodCall returns at once.
                    // Exceptions thrown inside the posted work are not caught by the try around
                    // the switch; each helper catches its own.
                    mHandler.post(() -> {
                        restorePurchases(result, call);
                    });
                    break;
                case "productInfo":
                    mHandler.post(() -> {
                        getProductInfo(result, call);
                    });
                    break;
                case "purchaseProduct":
                    mHandler.post(() -> {
                        purchaseProduct(result, call);
                    });
                    break;
                case "init":
                    mHandler.post(() -> {
                        initPayments(result, call);
                    });
                    break;
                case "returnAllPurchases":
                    mHandler.post(() -> {
                        returnAllPurchases(result, call);
                    });
                    break;
                case "getAndroidPlatformType":
                    // Answered synchronously. When DeviceUtils.isGoogle() is false the result is
                    // "kindle".
                    result.success(DeviceUtils.isGoogle() ? "android" : "kindle");
                    break;
            }
        } catch (Exception e) {
            result.error("IOException encountered", call.method, e);
        }
    }

    private void initPayments(final MethodChannel.Result result, MethodCall call) {
        try {
            // Each init replaces any previous manager. The flag is set before init starts, so
            // callbacks that arrive during the init call still see it as pending.
            mPaymentsInitialized = true;
            mPaymentsManager = new PaymentsManager();
            mPaymentsManager.init(ctx, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    Log.w(TAG, "Payments Initialised");
                    try {
                        if (mPaymentsInitialized && mHandler != null) {
                            mPaymentsInitialized = false;
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        result.success(new ArrayList<>());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    Log.w(TAG, "Failed to init payments");
                    try {
                        if (mPaymentsInitialized && mHandler != null) {
                            mPaymentsInitialized = false;
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        // Failure answers with the same empty list as success, so
                                        // the Result does not distinguish the two; only the log
                                        // differs.
                                        result.success(new ArrayList<>());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions from creating the manager or calling init reach this point.
            result.error("Error", "Failed to init payments", null);
        }
    }

    /**
     * Expects "products" as a JSON array string of SKU ids, for example "[\"a\",\"b\"]". If the
     * key is missing, the value is not a String, or the JSON does not parse, the call answers "No
     * products supplied".
     */
    private void getProductInfo(final MethodChannel.Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {


                if (call.hasArgument("products")) {
                    Object productsArgument = call.argument("products");
                    String productsJson = null;

                    if (productsArgument instanceof String) {
                        productsJson = (String) productsArgument;

                        try {
                            final ArrayList<String> productIds = new ArrayList<>();
                            JSONArray purchaseArr = new JSONArray(productsJson);
                            int arrLen = purchaseArr.length();
                            // An empty array "[]" skips verification entirely and leaves the
                            // Result unanswered.
                            if (arrLen > 0) {
                                for (int i = 0; i < arrLen; i++) {
                                    // optString by index does not throw for an index inside the
                                    // array; it converts non-string elements to text.
                                    productIds.add(purchaseArr.optString(i));
                                }
                                productIds.trimToSize();


                                Log.w(TAG, "Init payments success");
                                mPaymentsManager.verifyInAppPurchases(productIds, new Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        try {
                                            Log.w(TAG, "Verified payments");
                                            Collection<SKUHolder> purchaseItems = mPaymentsManager.getProducts();

                                            ArrayList<Map> productDetails = new ArrayList<>();

                                            // Entries follow the requested order, not the
                                            // manager's. A requested id with no matching SKUHolder
                                            // is skipped, and a duplicated id gives duplicate
                                            // entries. For example, requesting [a,b,c] when the
                                            // manager holds b and a yields maps for a then b.
                                            for (String productID : productIds) {
                                                for (SKUHolder skuHolder : purchaseItems) {
                                                    if (skuHolder.sku.equals(productID)) {
                                                        Map<String, Object> data = new HashMap<>();
                                                        data.put("localizedTitle", skuHolder.title);
                                                        data.put("localizedDescription", skuHolder.description);
                                                        data.put("price", skuHolder.price);
                                                        data.put("productIdentifier", skuHolder.sku);
                                                        data.put("productType", skuHolder.type);
                                                        // Fixed values, the same for every product.
                                                        data.put("isDownloadable", true);
                                                        data.put("contentVersion", "1");
                                                        productDetails.add(data);
                                                    }
                                                }
                                            }

                                            productDetails.trimToSize();

                                            // If none of the requested ids matched a product, the
                                            // call fails with "No products supplied" even though
                                            // ids were given.
                                            if (productDetails.size() > 0) {
                                                result.success(productDetails);
                                            } else {
                                                result.error("Error", "No products supplied", null);
                                            }
                                        } catch (Exception e) {
                                            // An exception while building the list is only
                                            // printed, so the Result stays unanswered.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed() {
                                        Log.w(TAG, "Failed to verify payments");
                                        try {
                                            if (result != null) {
                                                result.error("Error", "Failed to verify payments", null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Problem with: [" + productsArgument + "]");
                            e.printStackTrace();
                            result.error("Error", "No products supplied", null);
                        }


                    } else {
                        result.error("Error", "No products supplied", null);
                    }
                } else {
                    result.error("Error", "No products supplied", null);
                }
            } else {
                result.error("Error", "Payments not previously been Init", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    /**
     * Needs a non-empty "productID" string and starts the purchase on the registrar's current
     * activity. On success the Result answers null and then a "purchased" event is sent. On
     * failure the Result gets an error and then a "failed" event with the product id is sent.
     */
    private void purchaseProduct(final MethodChannel.Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {
                if (call.hasArgument("productID")) {
                    final String productID = call.argument("productID");

                    if (!TextUtils.isEmpty(productID)) {
                        mPaymentsManager.purchaseItem(mRegistrar.activity(), productID, new PS_Misc.PurchaseListener() {
                            @Override
                            public void onPurchaseSuccess(final PS_PurchaseReceipt response) {
                                try {
                                    Log.w("Quinn", "Payment successful");
                                    if (result != null) {
                                        result.success(null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Called outside the try that answers the Result, so the
                                // "purchased" event is still sent if answering threw.
                                purchaseSuccessful(response, "purchased");
                            }

                            @Override
                            public void onPurchaseFail() {
                                try {
                                    if (result != null) {
                                        result.error("Error", "Purchase Failed", null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Likewise called after and outside the error answer, so the
                                // "failed" event does not depend on that answer succeeding.
                                purchaseFailed(productID);
                            }
                        });
                    } else {
                        result.error("Error", "No product ID specified", null);
                    }


                } else {
                    result.error("Error", "No product ID specified", null);
                }
            } else {
                result.error("Error", "Payments not previously been Init", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    /**
     * Pushes a "failed" call with only the product id. It is skipped when no channel has been
     * registered, and exceptions are printed, not rethrown.
     */
    private void purchaseFailed(final String productID) {
        try {
            if (channel != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("productID", productID);

                channel.invokeMethod("failed", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes productID, purchaseToken and expiryDate under the given method name: "purchased"
     * after a new purchase, "restored" for each receipt during a restore.
     */
    private void purchaseSuccessful(final PS_PurchaseReceipt purchaseReceipt, final String invokeMethod) {
        try {
            if (channel != null) {
                String productID = purchaseReceipt.productId;
                String purchaseToken = purchaseReceipt.token;

                Map<String, Object> data = new HashMap<>();
                data.put("productID", productID);
                data.put("purchaseToken", purchaseToken);
                // The manager's long expiry value is sent as a decimal string, so 1700000000000
                // arrives as "1700000000000".
                data.put("expiryDate", Long.toString(mPaymentsManager.getExpiryDate(productID)));

                channel.invokeMethod(invokeMethod, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores through onRestorePurchases and never answers the Result on success or on failure.
     * The outcome reaches Flutter only as channel calls: a "restored" per receipt then
     * "restoreComplete", or just "restoreComplete" on failure.
     */
    private void restorePurchases(final MethodChannel.Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {
                mPaymentsManager.onRestorePurchases(mRegistrar.activity(), new Listeners.CompleteFailedListener() {
                    @Override
                    public void complete() {
                        restorePurchasesSuccessful();
                    }

                    @Override
                    public void failed() {
                        try {
                            if (channel != null) {
                                channel.invokeMethod("restoreComplete", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // The Result is answered only here and in the catch below.
                result.error("Error", "Payments not configured", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    /**
     * Entry point for native code through getInstance. It follows the same flow as
     * restorePurchases but calls the manager's restorePurchases and has no Result. If the manager
     * is null it does nothing, and an exception still ends with "restoreComplete".
     */
    public void checkRestorePurchases() {
        try {
            if (mPaymentsManager != null) {
                mPaymentsManager.restorePurchases(mRegistrar.activity(), new Listeners.CompleteFailedListener() {
                    @Override
                    public void complete() {
                        restorePurchasesSuccessful();
                    }

                    @Override
                    public void failed() {
                        try {
                            if (channel != null) {
                                channel.invokeMethod("restoreComplete", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (channel != null) {
                channel.invokeMethod("restoreComplete", null);
            }
        }
    }

    /**
     * Sends one "restored" event per receipt, then "restoreComplete" whether or not any receipts
     * existed. purchaseSuccessful catches its own exceptions, so a failing receipt does not stop
     * the rest.
     */
    private void restorePurchasesSuccessful() {
        try {
            if (mPaymentsManager != null) {
                ArrayList<PS_PurchaseReceipt> purchases = mPaymentsManager.getPurchases();
                if (purchases != null && purchases.size() > 0) {
                    for (PS_PurchaseReceipt receipt : purchases) {
                        purchaseSuccessful(receipt, "restored");
                    }
                }
            }
            if (channel != null) {
                channel.invokeMethod("restoreComplete", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-verifies the ids the manager records as purchased, then answers with one map per product
     * the manager holds. Each map adds a receipt token and an expiry to the same fields
     * getProductInfo returns.
     */
    private void returnAllPurchases(final MethodChannel.Result result, MethodCall call) {
        try {
            if (mPaymentsManager != null) {
                final ArrayList<String> purchaseIDs = mPaymentsManager.getPurchaseIDs();

                // With no purchased ids the call answers an error, not an empty list, and
                // verification is not started.
                if (purchaseIDs != null && purchaseIDs.size() > 0) {
                    mPaymentsManager.verifyInAppPurchases(purchaseIDs, new Listeners.CompleteFailedListener() {
                        @Override
                        public void complete() {
                            try {
                                Log.w(TAG, "Verified purchased products");
                                Collection<SKUHolder> purchaseItems = mPaymentsManager.getProducts();
                                final ArrayList<PS_PurchaseReceipt> receipts = mPaymentsManager.getPurchases();

                                ArrayList<Map> mItemsPurchased = new ArrayList<>();

                                String token = "";

                                // Iterates everything getProducts() returns after verification,
                                // not the purchaseIDs list.
                                for (SKUHolder skuHolder : purchaseItems) {
                                    Map<String, Object> data = new HashMap<>();

                                    String productID = skuHolder.sku;

                                    if (receipts != null) {
                                        for (PS_PurchaseReceipt receipt : receipts) {
                                            // When several receipts match the same product, the
                                            // last one's token is used.
                                            if (receipt.productId.equals(productID)) {
                                                token = receipt.token;
                                            }
                                        }
                                    }
                                    data.put("localizedTitle", skuHolder.title);
                                    data.put("localizedDescription", skuHolder.description);
                                    data.put("price", skuHolder.price);
                                    data.put("productIdentifier", productID);
                                    data.put("purchaseToken", token);
                                    data.put("productType", skuHolder.type);
                                    data.put("isDownloadable", true);
                                    data.put("contentVersion", "1");

                                    data.put("expiryDate", Long.toString(mPaymentsManager.getExpiryDate(productID)));
                                    mItemsPurchased.add(data);
                                }

                                mItemsPurchased.trimToSize();

                                // An empty product collection also answers "No products supplied".
                                // An exception above is only printed, which leaves the Result
                                // unanswered.
                                if (result != null) {
                                    if (mItemsPurchased.size() > 0) {
                                        result.success(mItemsPurchased);
                                    } else {
                                        result.error("Error", "No products supplied", null);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed() {
                            Log.w(TAG, "Failed to verify purchased products");
                            try {
                                if (result != null) {
                                    result.error("Error", "Failed to verify purchased products", null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Same error as an empty product list, so Flutter sees "No products supplied"
                    // both when nothing has been bought and when nothing matched.
                    result.error("Error", "No products supplied", null);
                }
            } else {
                result.error("Error", "Payments not configured", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }
}
