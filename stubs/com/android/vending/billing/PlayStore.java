// Stand-in for the app store's in-app billing service (Google Play) that PaymentsManager talks to.
// Whoever plays the store's side (a test, a run) sets its catalogue with open(); it answers unpaid:
// nothing is owned and a purchase does not go through, unless that side's own call (own,
// letThrough) says so.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    /** A product of the catalogue; type is "inapp" or "subs". */
    public static final class Product {
        public final String id;
        public final String title;
        public final String description;
        public final String price;
        public final String type;

        public Product(String id, String title, String description, String price, String type) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.price = price;
            this.type = type;
        }
    }

    /** An owned purchase; expiryTime in milliseconds since the epoch, 0 for never. */
    public static final class Purchase {
        public final String productId;
        public final String token;
        public final long expiryTime;

        Purchase(String productId, long expiryTime) {
            this.productId = productId;
            this.token = UUID.randomUUID().toString();
            this.expiryTime = expiryTime;
        }
    }

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, Long> letThrough = new HashMap<>();

    private PlayStore() {
    }

    /** The store's side: sells these products from now on; nothing owned, no purchase let through. */
    public static synchronized void open(Product... products) {
        catalogue.clear();
        owned.clear();
        letThrough.clear();
        for (Product product : products) {
            catalogue.put(product.id, product);
        }
    }

    /** The store's side: the user owns a purchase of productId. */
    public static synchronized void own(String productId, long expiryTime) {
        owned.add(new Purchase(productId, expiryTime));
    }

    /** The store's side: the next purchase of productId (if the store sells it) goes through. */
    public static synchronized void letThrough(String productId, long expiryTime) {
        letThrough.put(productId, expiryTime);
    }

    /** The app's side: the store is there and answers. */
    public static boolean connect(Context context) {
        return true;
    }

    /** The products of ids that the store sells, in the order asked for. */
    public static synchronized List<Product> queryProducts(Collection<String> ids) {
        List<Product> found = new ArrayList<>();
        for (String id : ids) {
            if (catalogue.containsKey(id)) {
                found.add(catalogue.get(id));
            }
        }
        return found;
    }

    public static synchronized List<Purchase> queryPurchases() {
        return new ArrayList<>(owned);
    }

    /** The store's purchase screen over activity: the new purchase, or null when it did not go through. */
    public static synchronized Purchase purchase(Activity activity, String productId) {
        Long expiryTime = letThrough.remove(productId);
        if (expiryTime == null || !catalogue.containsKey(productId)) {
            return null;
        }
        Purchase purchase = new Purchase(productId, expiryTime);
        owned.add(purchase);
        return purchase;
    }
}
