/*
 * Drives one purchase at a time through fields shared with the store's callbacks. purchase records
 * an order and calls launch, and the subclass answers with onPaid or onUnpaid; a paid order is
 * checked against the game's RSA key, saved in UserContext, cached and posted to purchase/report.
 * Accepted reports, whether now or from a later cache load through onReportAccepted, meet in
 * finish, which consumes the order and tells the game. answer and onReportAccepted post to the
 * main thread; onUnpaid and onPaid call back on whatever thread the subclass uses.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obmevio.android.GsonHolder;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.auth.provider.UserContext;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The purchase flow, common to both stores: before callback, store purchase, signature check,
 * report to the account server, consume, purchase callback. Subclasses make only the store calls.
 */
public abstract class BillingHelper {

    protected final Activity activity;
    private final String publicKey;
    /**
     * store is sent as the store form field of each report.
     */
    private final String store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BeforePurchaseCallback beforePurchaseCallback;
    private PurchaseCallback purchaseCallback;
    // The purchase the store is busy with; one at a time.
    private Consumer order;

    /**
     * Package-private, so only subclasses in this package can build one.
     */
    BillingHelper(Activity activity, String publicKey, String store) {
        this.activity = activity;
        this.publicKey = publicKey;
        this.store = store;
    }

    public void onStart() {
    }

    public abstract void release();

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Asks the store to buy skuId; its answer comes to onPaid or onUnpaid.
     */
    protected abstract void launch(String skuId, String billingType);

    protected abstract void consume(Consumer consumer);

    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        this.beforePurchaseCallback = callback;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        this.purchaseCallback = callback;
    }

    public void purchase(String serverCode, String roleId, String roleName, String skuId, String billingType) {
        if (beforePurchaseCallback != null) {
            beforePurchaseCallback.onBeforePurchase(skuId);
        }
        // The order is set before launch, so a store answer that comes at once already finds it.
        order = new Consumer(serverCode, roleId, roleName, skuId);
        launch(skuId, billingType);
    }

    protected void onUnpaid() {
        // With no order waiting a cancel is ignored, so the game hears of it at most once per
        // purchase.
        if (order != null) {
            fail(order.skuId, activity.getString(R.string.wgstring_purchase_cancel));
            order = null;
        }
    }

    protected void onPaid(String orderId, String token, String receipt, String signature) {
        Consumer consumer = order;
        // Cleared first, so a second answer from the store for the same launch returns at once.
        order = null;
        if (consumer == null) {
            return;
        }
        // A failed check reports purchase_failed and keeps nothing: the order is neither saved,
        // reported nor consumed.
        if (!isSigned(receipt, signature)) {
            fail(consumer.skuId, activity.getString(R.string.wgstring_purchase_failed));
            return;
        }
        consumer.orderId = orderId;
        consumer.token = token;
        consumer.receipt = receipt;
        consumer.signature = signature;
        // Kept until the server accepts it, so a paid order is never consumed unreported.
        WGSDK.get().getUserContext().putConsumer(orderId, consumer);
        report(consumer);
    }

    private boolean isSigned(String receipt, String signature) {
        // Without the game's key no receipt can be verified.
        if (TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            // The key is a Base64 X.509 RSA public key; the signature is checked as SHA1withRSA
            // over the receipt's UTF-8 bytes, and any error or bad Base64 counts as unsigned.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(receipt.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(WGSDK.TAG, "Purchase signature", e);
            return false;
        }
    }

    private void report(final Consumer consumer) {
        // The order id is the request's tag, so RequestCache keys the cached report by it and
        // onReportAccepted later gets it back.
        Request request = new Request.Builder()
                .url(ApiServices.getInstance().getBaseUrl() + "purchase/report")
                .post(new FormBody.Builder()
                        .add("token", WGSDK.get().getUserContext().getAccessToken())
                        .add("store", store)
                        .add("serverCode", consumer.serverCode)
                        .add("roleId", consumer.roleId)
                        .add("roleName", consumer.roleName)
                        .add("skuId", consumer.skuId)
                        .add("orderId", consumer.orderId)
                        .add("receipt", consumer.receipt)
                        .add("signature", consumer.signature)
                        .build())
                .tag(consumer.orderId)
                .build();
        // A report lost to the network stays cached and is sent again on the next resume.
        WGSDK.get().storeCache(request);
        ApiServices.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is shown to the game as pending, not failed; the cached report
                // and the saved order remain.
                answer(consumer, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponse apiResponse = null;
                try {
                    // An empty or non-JSON body leaves apiResponse null, which answer treats like
                    // a network failure.
                    apiResponse = GsonHolder.gson.fromJson(response.body().string(), ApiResponse.class);
                } catch (RuntimeException e) {
                    Log.e(WGSDK.TAG, "Purchase report", e);
                } finally {
                    response.close();
                }
                answer(consumer, apiResponse);
            }
        });
    }

    private void answer(final Consumer consumer, final ApiResponse response) {
        // Posted so that game callbacks from a report run on the main thread, not on OkHttp's.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    fail(consumer.skuId, activity.getString(R.string.wgstring_purchase_pending));
                } else if (!response.isSuccess()) {
                    // A refusal reaches the game with the server's message but leaves the order
                    // saved and the report cached.
                    fail(consumer.skuId, response.getMessage());
                } else {
                    finish(consumer.orderId);
                }
            }
        });
    }

    /**
     * A cached report that the server accepted on a later load (its tag is the order id).
     */
    public void onReportAccepted(final String orderId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(orderId);
            }
        });
    }

    // Once per order, whichever accepted report comes first: consume, then tell the game.
    private void finish(String orderId) {
        UserContext userContext = WGSDK.get().getUserContext();
        // Only the first call per order gets the saved order back; later ones, such as the cached
        // resend after a direct accept, return here with nothing done.
        Consumer consumer = userContext.removeConsumer(orderId);
        if (consumer == null) {
            return;
        }
        // Consuming comes only after the server has accepted; the cached report is then dropped
        // and the purchase time updated before the game hears of success.
        consume(consumer);
        WGSDK.get().deleteCache(orderId);
        userContext.updateLastPurchaseTime();
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseSuccess(consumer.skuId, orderId);
        }
    }

    private void fail(String skuId, String message) {
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseFailed(skuId, message);
        }
    }
}
