// Stand-in for the resource-update SDK's query callback (com.galtenor.assetsonly.IQueryUpdateCallback).
package com.galtenor.assetsonly;

public interface IQueryUpdateCallback {
    /** result: 0 up to date (full resources present), 1 resources to download. */
    void onResult(int result, String tag);
}
