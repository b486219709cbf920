// Stand-in for TIMLogLevel of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent;

/** Log levels. */
public enum TIMLogLevel {
    WARN
}
