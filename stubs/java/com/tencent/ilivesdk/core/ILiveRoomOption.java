// Stand-in for ILiveRoomOption of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.core;

/** Base of the room options, with the room's listener types. */
public class ILiveRoomOption {
    public interface onExceptionListener {
        void onException(int exceptionId, int errCode, String errMsg);
    }

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }
}
