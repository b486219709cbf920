// Stand-in for ILiveSDK of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK entry: runs the stand-in's answers on the main thread. */
public class ILiveSDK {
    private static final ILiveSDK sInstance = new ILiveSDK();
    private Handler mHandler;

    public static ILiveSDK getInstance() {
        return sInstance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
