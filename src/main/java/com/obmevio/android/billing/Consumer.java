/*
 * Holds one purchase: the game's server, role and SKU, fixed at construction, plus the store's
 * reply fields, which are filled in later. Google Play consumes by token, and ONE store consumes
 * by receipt and signature.
 */
package com.obmevio.android.billing;

/**
 * A paid purchase that waits for the server's acceptance before it is consumed at the store.
 * UserContext keeps it as JSON.
 */
public class Consumer {

    String serverCode, roleId, roleName, skuId;
    // The store's answer; token is what the store consumes.
    String orderId, token, receipt, signature;

    Consumer(String serverCode, String roleId, String roleName, String skuId) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.skuId = skuId;
    }
}
