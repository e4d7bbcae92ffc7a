// Stand-in for the ONE store IAP SDK (v16): com.onestore.iap.api.PurchaseClient.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the ONE store app. Login and purchase open its screens with startActivityForResult; their
 * results come back through handleLoginData / handlePurchaseData. A purchase is paid only if a test
 * set one with setNextPurchase, else the user cancels. Listeners are called on the main looper.
 */
public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public interface LoginFlowListener {
        void onSuccess();

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    // Owned purchases by token: the store's, so they outlive a client.
    private static final Map<String, PurchaseData> owned = new HashMap<>();
    private static PurchaseData nextPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    // The store app's login; each client starts logged out.
    private boolean loggedIn;
    private LoginFlowListener loginListener;
    private PurchaseFlowListener purchaseListener;
    private String productId;

    /**
     * Both arguments are ignored, so no receipt signature is ever checked against the public key,
     * unlike the ONE store SDK.
     */
    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /**
     * Test hook: the next purchase screen answers paid with this receipt.
     */
    public static void setNextPurchase(String purchaseData, String signature) {
        nextPurchase = new PurchaseData(purchaseData, signature);
    }

    /**
     * Test hook: whether the store still holds the purchase (not consumed).
     */
    public static boolean isOwned(String purchaseToken) {
        return owned.containsKey(purchaseToken);
    }

    public void connect(final ServiceConnectionListener listener) {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        loginListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.LOGIN"), requestCode);
    }

    /**
     * The login screen answered RESULT_OK.
     */
    public boolean handleLoginData(Intent data) {
        if (loginListener == null) {
            return false;
        }
        // The intent is ignored and login always succeeds here, whereas the SDK reads the login
        // result from the returned data.
        loggedIn = true;
        loginListener.onSuccess();
        return true;
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        if (!connected || !loggedIn) {
            post(listener, null, connected ? IapResult.RESULT_NEED_LOGIN : IapResult.RESULT_SERVICE_UNAVAILABLE);
            return;
        }
        purchaseListener = listener;
        this.productId = productId;
        activity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE")
                .putExtra("productId", productId)
                .putExtra("productType", productType), requestCode);
    }

    /**
     * The purchase screen answered RESULT_OK.
     */
    public boolean handlePurchaseData(Intent data) {
        if (purchaseListener == null) {
            return false;
        }
        // The intent is ignored, since the receipt comes from setNextPurchase rather than from the
        // returned data as in the SDK.
        PurchaseData purchase = nextPurchase;
        nextPurchase = null;
        if (purchase == null) {
            post(purchaseListener, null, IapResult.RESULT_USER_CANCELED);
        } else if (!purchase.getProductId().equals(productId)) {
            post(purchaseListener, null, IapResult.RESULT_ITEM_UNAVAILABLE);
        } else {
            owned.put(purchase.getPurchaseToken(), purchase);
            post(purchaseListener, purchase, IapResult.RESULT_OK);
        }
        purchaseListener = null;
        return true;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        final boolean wasOwned = owned.remove(purchaseData.getPurchaseToken()) != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wasOwned) {
                    listener.onSuccess(purchaseData);
                } else {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                }
            }
        });
    }

    private void post(final PurchaseFlowListener listener, final PurchaseData purchase, final IapResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == IapResult.RESULT_OK) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onError(result);
                }
            }
        });
    }
}
