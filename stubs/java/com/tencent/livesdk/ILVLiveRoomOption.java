// Stand-in for ILVLiveRoomOption of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomOption;

/** Join options; the stand-in has no camera, mic or network, so none of them changes what it does. */
public class ILVLiveRoomOption extends ILiveRoomOption {
    public ILVLiveRoomOption(String hostId) {
    }

    public ILVLiveRoomOption autoCamera(boolean on) { return this; }

    public ILVLiveRoomOption controlRole(String role) { return this; }

    public ILVLiveRoomOption cameraId(int id) { return this; }

    public ILVLiveRoomOption autoFocus(boolean on) { return this; }

    public ILVLiveRoomOption autoRender(boolean on) { return this; }

    public ILVLiveRoomOption autoMic(boolean on) { return this; }

    public ILVLiveRoomOption autoSpeaker(boolean on) { return this; }

    public ILVLiveRoomOption authBits(long bits) { return this; }

    public ILVLiveRoomOption videoRecvMode(int mode) { return this; }

    public ILVLiveRoomOption setRoomMemberStatusLisenter(ILiveMemStatusLisenter listener) { return this; }

    public ILVLiveRoomOption exceptionListener(onExceptionListener listener) { return this; }

    public ILVLiveRoomOption cameraListener(ILiveCameraListener listener) { return this; }

    public ILVLiveRoomOption roomDisconnectListener(onRoomDisconnectListener listener) { return this; }
}
