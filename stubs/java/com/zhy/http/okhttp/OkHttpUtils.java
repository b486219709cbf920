// Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils), which no registry serves.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

/** Holds one real okhttp3 client for the process. */
public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
