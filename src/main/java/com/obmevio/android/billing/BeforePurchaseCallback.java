/*
 * Called by BillingHelper.purchase with the sku id before the order is recorded and launched.
 */
package com.obmevio.android.billing;

/**
 * Hears each purchase before the store is asked for it.
 */
public interface BeforePurchaseCallback {
    void onBeforePurchase(String skuId);
}
