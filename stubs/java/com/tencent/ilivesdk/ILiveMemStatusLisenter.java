// Stand-in for ILiveMemStatusLisenter of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk;

/** Room member updates. */
public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
