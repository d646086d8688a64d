package com.sollario.subscriptionsdk.models;

/**
 * A purchase the user owns: the product bought, the store's token for it and when it expires
 * (milliseconds since the epoch, 0 for a purchase that does not expire).
 */
public class PS_PurchaseReceipt {
    public String productId;
    public String token;
    /**
     * 0 means the purchase never expires, so check for 0 before comparing with the current time.
     */
    public long expiryDate;

    public PS_PurchaseReceipt(String productId, String token, long expiryDate) {
        this.productId = productId;
        this.token = token;
        this.expiryDate = expiryDate;
    }
}
