// Stand-in for TIMManager of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent;

/** Messaging core; the stand-in writes no logs, so the level is only accepted. */
public class TIMManager {
    private static final TIMManager sInstance = new TIMManager();

    public static TIMManager getInstance() {
        return sInstance;
    }

    public void setLogLevel(TIMLogLevel level) {
    }
}
