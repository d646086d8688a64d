package com.sollario.feedapp.payments;

/**
 * A product the store sells, as the app lists it.
 */
public class SKUHolder {
    public final String sku;
    public final String title;
    public final String description;
    /**
     * Kept as the String the store gives; no arithmetic is done on it.
     */
    public final String price;
    public final String type;

    public SKUHolder(String sku, String title, String description, String price, String type) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.type = type;
    }
}
