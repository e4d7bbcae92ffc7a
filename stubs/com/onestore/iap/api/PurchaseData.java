// Stand-in for the ONE store IAP SDK (v16): com.onestore.iap.api.PurchaseData.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receipt: the store's JSON and its signature; the getters read the JSON.
 */
public class PurchaseData {

    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        try {
            this.json = new JSONObject(purchaseData);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
