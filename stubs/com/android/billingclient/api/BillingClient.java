// Stand-in for Google Play Billing Library 1.x: com.android.billingclient.api.BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the Play Store: a purchase is paid only if a test set one with setNextPurchase, else the
 * user cancels. Answers arrive on the main looper, as the real client's do.
 */
public class BillingClient {

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    // Owned purchases by token: the store's, so they outlive a client.
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next launched purchase is paid with this receipt (cleared when used).
     */
    public static void setNextPurchase(String originalJson, String signature) {
        nextPurchase = new Purchase(originalJson, signature);
    }

    /**
     * Test hook: whether the store still holds the purchase (not consumed).
     */
    public static boolean isOwned(String purchaseToken) {
        return owned.containsKey(purchaseToken);
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the library's client uses it to reach the Play Store
        // service.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds at once, and onBillingServiceDisconnected is never called. The
     * library's client has to bind to the Play Store service, which can fail or disconnect later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final Purchase purchase = nextPurchase;
        nextPurchase = null;
        final int code;
        if (purchase == null) {
            code = BillingResponse.USER_CANCELED;
        } else if (!purchase.getSku().equals(params.getSku())) {
            code = BillingResponse.ITEM_UNAVAILABLE;
        } else if (owned.containsKey(purchase.getPurchaseToken())) {
            code = BillingResponse.ITEM_ALREADY_OWNED;
        } else {
            owned.put(purchase.getPurchaseToken(), purchase);
            code = BillingResponse.OK;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, code == BillingResponse.OK
                        ? Collections.singletonList(purchase) : null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int code = owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, whereas the library's build() throws
            // IllegalArgumentException when no listener is set.
            return new BillingClient(listener);
        }
    }
}
