/*
 * Adapts the Google Play Billing library to BillingHelper. launch opens the store's purchase
 * screen, and the library answers through onPurchasesUpdated, which turns each result into onPaid
 * or onUnpaid. consume hands a stored purchase token back to the store. One BillingClient, built
 * in the constructor with this helper as its listener, serves every call. The client is only
 * connected by onStart, so onStart must run before a purchase is launched.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.obmevio.android.WGSDK;

import java.util.List;

/**
 * Google Play's store calls; the flow is BillingHelper's.
 */
public class GoogleBillingHelper extends BillingHelper implements PurchasesUpdatedListener,
        BillingClientStateListener, ConsumeResponseListener {

    private final BillingClient billingClient;

    public GoogleBillingHelper(Activity activity, String publicKey) {
        super(activity, publicKey, "google");
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    @Override
    public void onStart() {
        // Reconnects after the store service went away while the game was in the background.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void release() {
        billingClient.endConnection();
    }

    @Override
    protected void launch(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // Any code other than OK, such as from a client that is not connected, ends the purchase
        // unpaid at once.
        if (billingClient.launchBillingFlow(activity, params) != BillingClient.BillingResponse.OK) {
            onUnpaid();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancel, an error, or an OK with no purchases all count as unpaid; only a non-empty OK
        // list reaches onPaid.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null || purchases.isEmpty()) {
            onUnpaid();
            return;
        }
        // Each purchase in the list is reported on its own, so a list of two calls onPaid twice.
        for (Purchase purchase : purchases) {
            onPaid(purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    @Override
    protected void consume(Consumer consumer) {
        // Only the purchase token is needed; the answer comes to onConsumeResponse, which only
        // logs it.
        billingClient.consumeAsync(consumer.token, this);
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        Log.d(WGSDK.TAG, "consume " + purchaseToken + ": " + responseCode);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.d(WGSDK.TAG, "Billing setup: " + responseCode);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(WGSDK.TAG, "Billing service disconnected");
    }
}
