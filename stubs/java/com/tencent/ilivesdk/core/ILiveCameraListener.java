// Stand-in for ILiveCameraListener of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.core;

/** Local camera events (the stand-in has no camera, so none are raised). */
public interface ILiveCameraListener {
    void onCameraEnable(int cameraId);

    void onCameraDisable(int cameraId);

    void onCameraPreviewChanged(int cameraId);
}
