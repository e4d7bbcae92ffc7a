// Stand-in for the resource-update SDK's progress callback (com.galtenor.assetsonly.IDownloadProportionCallback).
package com.galtenor.assetsonly;

public interface IDownloadProportionCallback {
    void onProportion(long current, long total);
}
