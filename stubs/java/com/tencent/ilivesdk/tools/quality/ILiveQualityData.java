// Stand-in for ILiveQualityData of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.tools.quality;

/** One quality sample of the received stream. */
public class ILiveQualityData {
    private final int mRecvKbps;
    private final int mRecvLossRate;

    public ILiveQualityData(int recvKbps, int recvLossRate) {
        mRecvKbps = recvKbps;
        mRecvLossRate = recvLossRate;
    }

    public int getRecvKbps() {
        return mRecvKbps;
    }

    public int getRecvLossRate() {
        return mRecvLossRate;
    }
}
