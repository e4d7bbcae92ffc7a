/*
 * Initializes the Testin data SDK as soon as the application process starts, configured to collect
 * crashes, ANRs, logcat output and user steps.
 */
package com.obmevio.android.support;

import android.app.Application;

import cn.testin.analysis.data.TestinDataApi;
import cn.testin.analysis.data.TestinDataConfig;

public class TestinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TestinDataConfig testinDataConfig = new TestinDataConfig()
                .collectCrash(true)
                .collectANR(true)
                .collectLogCat(true)
                .collectUserSteps(true);
        TestinDataApi.init(this, "YOUR_TESTIN_APP_KEY", testinDataConfig);
    }

}
