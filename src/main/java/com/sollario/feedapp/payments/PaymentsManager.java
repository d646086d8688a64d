package com.sollario.feedapp.payments;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.PlayStore;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The app's side of the app store: the products last asked for (as SKUHolders) and the purchases
 * the user owns (as receipts), both as the store reported them.
 */
public class PaymentsManager {

    /**
     * Keyed by product id, in the order the store returned the products. A repeated id keeps the
     * later product at the first one's place.
     */
    private final Map<String, SKUHolder> mProducts = new LinkedHashMap<>();
    /**
     * May hold one product more than once; getPurchaseIDs and getExpiryDate allow for that.
     */
    private final ArrayList<PS_PurchaseReceipt> mPurchases = new ArrayList<>();

    /** Connects to the store and loads the purchases the user owns. */
    public void init(Context context, Listeners.CompleteFailedListener listener) {
        // When the store cannot be reached, no purchases are loaded and only failed is called.
        if (!PlayStore.connect(context)) {
            listener.failed();
            return;
        }
        loadPurchases();
        listener.complete();
    }

    /** Replaces the products with those of productIds that the store sells. */
    public void verifyInAppPurchases(ArrayList<String> productIds, Listeners.CompleteFailedListener listener) {
        // Cleared first, so ids the store does not return drop out.
        mProducts.clear();
        for (PlayStore.Product product : PlayStore.queryProducts(productIds)) {
            mProducts.put(product.id, new SKUHolder(product.id, product.title, product.description, product.price, product.type));
        }
        listener.complete();
    }

    public Collection<SKUHolder> getProducts() {
        // A copy, so callers cannot add to or remove from the held products.
        return new ArrayList<>(mProducts.values());
    }

    /** Runs the store's purchase of productId; a purchase that goes through is owned from then on. */
    public void purchaseItem(Activity activity, String productId, PS_Misc.PurchaseListener listener) {
        PlayStore.Purchase purchase = PlayStore.purchase(activity, productId);
        // A null purchase counts as a failure, and nothing is recorded.
        if (purchase == null) {
            listener.onPurchaseFail();
            return;
        }
        PS_PurchaseReceipt receipt = new PS_PurchaseReceipt(purchase.productId, purchase.token, purchase.expiryTime);
        // Added at once, without reloading from the store.
        mPurchases.add(receipt);
        listener.onPurchaseSuccess(receipt);
    }

    /** Restore asked for by the user. */
    public void onRestorePurchases(Activity activity, Listeners.CompleteFailedListener listener) {
        restorePurchases(activity, listener);
    }

    /** Reloads the purchases the user owns from the store. */
    public void restorePurchases(Activity activity, Listeners.CompleteFailedListener listener) {
        // Replaces the owned list with what the store now reports, dropping purchases added since
        // the last load.
        loadPurchases();
        listener.complete();
    }

    private void loadPurchases() {
        mPurchases.clear();
        for (PlayStore.Purchase purchase : PlayStore.queryPurchases()) {
            mPurchases.add(new PS_PurchaseReceipt(purchase.productId, purchase.token, purchase.expiryTime));
        }
    }

    public ArrayList<PS_PurchaseReceipt> getPurchases() {
        return new ArrayList<>(mPurchases);
    }

    /** The product ids of the owned purchases, each once. */
    public ArrayList<String> getPurchaseIDs() {
        // The LinkedHashSet drops repeats and keeps the order in which ids were first seen.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (PS_PurchaseReceipt receipt : mPurchases) {
            ids.add(receipt.productId);
        }
        return new ArrayList<>(ids);
    }

    /** The latest expiry among the owned purchases of productId, 0 where none is owned. */
    public long getExpiryDate(String productId) {
        // Receipts expiring at 100 and 250 give 250.
        long expiry = 0;
        for (PS_PurchaseReceipt receipt : mPurchases) {
            // receipt.productId must not be null, or equals throws.
            if (receipt.productId.equals(productId)) {
                expiry = Math.max(expiry, receipt.expiryDate);
            }
        }
        return expiry;
    }
}
