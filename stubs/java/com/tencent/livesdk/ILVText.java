// Stand-in for ILVText of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.livesdk;

/** A text message for the room (the stand-in has no chat group to carry it). */
public class ILVText {
    public enum ILVTextType {
        eGroupMsg
    }

    public ILVText(ILVTextType type, String destId, String text) {
    }
}
