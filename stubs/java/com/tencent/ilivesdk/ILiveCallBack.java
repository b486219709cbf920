// Stand-in for ILiveCallBack of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk;

/** Result of an SDK call, answered on the main thread. */
public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
