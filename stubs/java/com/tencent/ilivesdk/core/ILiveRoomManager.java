// Stand-in for ILiveRoomManager of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.imcore.ERROR_CODE;

/** Room state of the stand-in: join needs a login; join and quit drive the root view. */
public class ILiveRoomManager {
    private static final ILiveRoomManager sInstance = new ILiveRoomManager();
    private int mRoomId;
    private AVRootView mRootView;

    public static ILiveRoomManager getInstance() {
        return sInstance;
    }

    public void initAvRootView(AVRootView rootView) {
        mRootView = rootView;
    }

    public int joinRoom(final int roomId, final ILiveCallBack callBack) {
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ILiveLoginManager.getInstance().getMyUserId() == null) {
                    callBack.onError("ILiveSDK", ERROR_CODE.ERR_SDK_NOT_LOGGED_IN.swigValue(), "not logged in");
                    return;
                }
                mRoomId = roomId;
                callBack.onSuccess(null);
                if (mRootView != null) {
                    mRootView.onRoomJoined();
                }
            }
        }, 0);
        return 0;
    }

    public int quitRoom(final ILiveCallBack callBack) {
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRoomId = 0;
                if (mRootView != null) {
                    mRootView.onDestory();
                }
                callBack.onSuccess(null);
            }
        }, 0);
        return 0;
    }

    /** Null outside a room. The stand-in receives no stream, so a sample reads 0 kbps and 0 loss. */
    public ILiveQualityData getQualityData() {
        return mRoomId == 0 ? null : new ILiveQualityData(0, 0);
    }
}
