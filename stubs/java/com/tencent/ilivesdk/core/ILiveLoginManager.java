// Stand-in for ILiveLoginManager of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

/** Login state of the stand-in: login and logout always succeed. */
public class ILiveLoginManager {
    private static final ILiveLoginManager sInstance = new ILiveLoginManager();
    private String mUserId;

    public static ILiveLoginManager getInstance() {
        return sInstance;
    }

    public void iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mUserId = id;
                callBack.onSuccess(null);
            }
        }, 0);
    }

    public void iLiveLogout(final ILiveCallBack callBack) {
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mUserId = null;
                callBack.onSuccess(null);
            }
        }, 0);
    }

    public String getMyUserId() {
        return mUserId;
    }
}
