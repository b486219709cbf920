// Stand-in for ILVChangeRoleRes of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.livesdk;

/** Result of a role change. */
public class ILVChangeRoleRes {
}
