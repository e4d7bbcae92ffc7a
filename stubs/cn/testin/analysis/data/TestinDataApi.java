// Stand-in for the Testin analytics SDK's entry (cn.testin.analysis.data.TestinDataApi): keeps what init was given.
package cn.testin.analysis.data;

import android.content.Context;

public class TestinDataApi {
    public static Context context;
    public static String appKey;
    public static TestinDataConfig config;

    public static void init(Context context, String appKey, TestinDataConfig config) {
        TestinDataApi.context = context;
        TestinDataApi.appKey = appKey;
        TestinDataApi.config = config;
    }
}
