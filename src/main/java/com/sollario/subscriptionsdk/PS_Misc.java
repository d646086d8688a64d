package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

/**
 * Callbacks of the subscription SDK.
 */
public class PS_Misc {

    /** Told how a purchase ended: with the receipt of what was bought, or that it failed. */
    public interface PurchaseListener {
        /**
         * response carries the product, the store token and the expiry of what was bought.
         */
        void onPurchaseSuccess(PS_PurchaseReceipt response);

        /**
         * No reason is passed on failure.
         */
        void onPurchaseFail();
    }
}
