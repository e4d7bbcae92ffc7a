// Stand-in for the ONE store IAP SDK (v16): com.onestore.iap.api.IapResult.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_ITEM_NOT_OWNED,
    RESULT_NEED_LOGIN
}
