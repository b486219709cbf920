// Stand-in for ILVLiveManager of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

/** Live room calls of the stand-in: joins go to ILiveRoomManager; role changes and texts answer success. */
public class ILVLiveManager {
    private static final ILVLiveManager sInstance = new ILVLiveManager();

    public static ILVLiveManager getInstance() {
        return sInstance;
    }

    public void init(ILVLiveConfig config) {
    }

    public void setAvVideoView(AVRootView rootView) {
        ILiveRoomManager.getInstance().initAvRootView(rootView);
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return ILiveRoomManager.getInstance().joinRoom(roomId, callBack);
    }

    public int upToVideoMember(String role, boolean camera, boolean mic, ILiveCallBack<ILVChangeRoleRes> callBack) {
        return answer(callBack, new ILVChangeRoleRes());
    }

    public int downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        return answer(callBack, new ILVChangeRoleRes());
    }

    /** The stand-in has no chat group: the text goes nowhere. */
    public int sendText(ILVText text, ILiveCallBack callBack) {
        return answer(callBack, null);
    }

    // No capture or playback runs, so there is nothing to pause, resume or release.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestory() {
    }

    private static <T> int answer(final ILiveCallBack<T> callBack, final T data) {
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(data);
            }
        }, 0);
        return 0;
    }
}
