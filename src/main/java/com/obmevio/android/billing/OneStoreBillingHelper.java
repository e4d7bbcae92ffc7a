/*
 * Adapts the ONE store IAP library to BillingHelper. launch saves the SKU and type, shows progress
 * and starts the purchase screen. The store's screens answer through handleActivityResult, which
 * the host must call; it passes the data into the library, which then calls onSuccess or onError.
 * A RESULT_NEED_LOGIN error starts the store's login screen instead of failing, and a successful
 * login repeats launch with the saved values. Progress stays up across that detour and is hidden
 * only on a paid or final unpaid answer.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obmevio.android.RequestCode;
import com.obmevio.android.WGSDK;
import com.obmevio.android.widget.view.ProxyViewCallback;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

/**
 * ONE store's calls; the flow is BillingHelper's. The store's login and purchase screens answer
 * through handleActivityResult.
 */
public class OneStoreBillingHelper extends BillingHelper implements PurchaseClient.ServiceConnectionListener,
        PurchaseClient.LoginFlowListener, PurchaseClient.PurchaseFlowListener {

    private static final int API_VERSION = 5;

    private final PurchaseClient purchaseClient;
    private final ProxyViewCallback view;
    // Kept to start the purchase again after the store's login.
    private String skuId, billingType;

    public OneStoreBillingHelper(Activity activity, String publicKey, ProxyViewCallback view) {
        super(activity, publicKey, "onestore");
        this.view = view;
        purchaseClient = new PurchaseClient(activity, publicKey);
        // The connection starts here in the constructor; its events are only logged.
        purchaseClient.connect(this);
    }

    @Override
    public void release() {
        purchaseClient.terminate();
    }

    @Override
    protected void launch(String skuId, String billingType) {
        this.skuId = skuId;
        this.billingType = billingType;
        view.showProgress();
        purchaseClient.launchPurchaseFlowAsync(API_VERSION, activity, RequestCode.ONESTORE_PURCHASE, skuId,
                "", billingType, "", "", false, this);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, so the caller can pass the result elsewhere.
        if (requestCode != RequestCode.ONESTORE_LOGIN && requestCode != RequestCode.ONESTORE_PURCHASE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled login or purchase screen becomes a user-cancel error, which onError
            // below turns into an unpaid purchase.
            onError(IapResult.RESULT_USER_CANCELED);
        } else if (requestCode == RequestCode.ONESTORE_LOGIN) {
            purchaseClient.handleLoginData(data);
        } else {
            purchaseClient.handlePurchaseData(data);
        }
        return true;
    }

    @Override
    public void onSuccess() {
        // Login succeeded: the purchase starts over with the SKU and type saved by the first
        // launch.
        launch(skuId, billingType);
    }

    @Override
    public void onSuccess(PurchaseData purchaseData) {
        view.hideProgress();
        onPaid(purchaseData.getOrderId(), purchaseData.getPurchaseToken(), purchaseData.getPurchaseData(),
                purchaseData.getSignature());
    }

    @Override
    public void onError(IapResult result) {
        if (result == IapResult.RESULT_NEED_LOGIN) {
            purchaseClient.launchLoginFlowAsync(API_VERSION, activity, RequestCode.ONESTORE_LOGIN, this);
            return;
        }
        view.hideProgress();
        onUnpaid();
    }

    @Override
    protected void consume(Consumer consumer) {
        // ONE store consumes from the original purchase JSON and its signature, rebuilt into a
        // PurchaseData, not from the token; the outcome is only logged.
        purchaseClient.consumeAsync(API_VERSION, new PurchaseData(consumer.receipt, consumer.signature),
                new PurchaseClient.ConsumeListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        Log.d(WGSDK.TAG, "consumed " + purchaseData.getOrderId());
                    }

                    @Override
                    public void onError(IapResult result) {
                        Log.e(WGSDK.TAG, "consume: " + result);
                    }
                });
    }

    @Override
    public void onConnected() {
        Log.d(WGSDK.TAG, "ONE store connected");
    }

    @Override
    public void onDisconnected() {
        Log.d(WGSDK.TAG, "ONE store disconnected");
    }
}
