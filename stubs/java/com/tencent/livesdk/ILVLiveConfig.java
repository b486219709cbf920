// Stand-in for ILVLiveConfig of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.livesdk;

/** Live settings; the stand-in delivers no room messages, so the listener is only accepted. */
public class ILVLiveConfig {
    public interface ILVLiveMsgListener {
    }

    public ILVLiveConfig setLiveMsgListener(ILVLiveMsgListener listener) {
        return this;
    }
}
