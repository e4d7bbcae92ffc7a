/*
 * The game implements this to learn how a purchase started through the billing helpers ended,
 * keyed by the SKU it asked for.
 */
package com.obmevio.android.billing;

/**
 * The end of a purchase. Success comes only once the account server has accepted the receipt.
 */
public interface PurchaseCallback {
    void onPurchaseSuccess(String skuId, String orderId);

    /**
     * Cancelled, unpaid, refused by the server (its message), or paid but not yet reported.
     */
    void onPurchaseFailed(String skuId, String message);
}
