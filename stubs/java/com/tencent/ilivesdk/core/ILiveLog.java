// Stand-in for ILiveLog of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.core;

/** SDK log; the stand-in writes no logs, so the level is only accepted. */
public class ILiveLog {
    public enum TILVBLogLevel {
        WARN
    }

    public static void setLogLevel(TILVBLogLevel level) {
    }
}
