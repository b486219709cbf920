// Stand-in for ERROR_CODE of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.imcore;

/** Error codes the stand-in reports. */
public enum ERROR_CODE {
    ERR_SDK_NOT_LOGGED_IN(6014);

    private final int mValue;

    ERROR_CODE(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
