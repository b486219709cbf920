/*
 * Keeps the live SDK's login, current room and on-mic role in step with the app's account.
 * Finished states live in mLoggedIn, mCurrentRoom and mUp, while in-flight flags are raised before
 * each SDK call and cleared in its callbacks. switchRoom is the main path: it syncs login, steps
 * off mic when leaving, quits the current room, then joins the target. setUp(room, up, cb) chains
 * switchRoom with doUp. Every operation reports through Callback with an error string, or null,
 * and the resulting state.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mivario.android.MivaRioApplication;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.imcore.ERROR_CODE;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

import java.util.Arrays;

public class LiveManager {
    private static final String TAG = "LiveManager";
    private static LiveManager sInstance = null;
    /**
     * Joins start with retryCount 0, so a join failing with the retryable error is tried again at
     * most once.
     */
    private static final int JOIN_MAX_RETRY_TIME = 1;
    /**
     * Delay in milliseconds, as passed to postDelayed, before a failed join is retried.
     */
    private static final int JOIN_RETRY_INTERVAL = 300;
    /**
     * Role requested when going on mic. ROLE_GUEST is used both when joining and when stepping
     * back down.
     */
    private static final String ROLE_LIVE_GUEST = "LiveGuest";
    private static final String ROLE_GUEST = "Guest";

    // Live SDK app id and account type
    private static final int SDK_APP_ID = 0;
    private static final int SDK_ACCOUNT_TYPE = 0;

    public static final int AV_VISIBLE = 1;
    public static final int AV_INVISIBLE = 0;

    /**
     * 0 means not in any room. It is set to the room on join success and back to 0 on quit
     * success; failures leave it unchanged.
     */
    public int mCurrentRoom;
    boolean mLoggedIn;
    boolean mCameraPermissionOpen;
    /**
     * These in-flight flags are set just before an SDK call and cleared on every result path,
     * including a nonzero immediate return. switchRoom is the only method here that reads one of
     * them, mDowning, before starting an SDK call.
     */
    boolean mEnteringRoom;
    boolean mLeavingRoom;
    boolean mLoggingIn;
    boolean mLoggingOut;
    boolean mUp;
    boolean mUpping;
    boolean mDowning;
    Handler mHander;

    /**
     * Runs on the first getInstance call. new Handler() binds to that thread's Looper, so the
     * first call must come from a thread that has one.
     */
    private LiveManager(){
        ILiveSDK.getInstance().initSdk(MivaRioApplication.getInstance(), SDK_APP_ID, SDK_ACCOUNT_TYPE);
        mHander = new Handler();
    }

    public static LiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveManager();
        }
        return sInstance;
    }

    /**
     * Looks up each user's camera view (source type 1). If both are found, they are swapped. If
     * only the source is found and toZero is set, it is swapped into slot 0. Example: src at 2,
     * dst missing, toZero true gives swapVideoView(2, 0) and returns true. In every other case
     * nothing changes and false is returned.
     */
    public boolean swtichCamera(AVRootView avRootView, String srcUserId, String dstUserId, boolean toZero) {
        // 1: camera video source
        int src = avRootView.findUserViewIndex(srcUserId, 1);
        int dst = avRootView.findUserViewIndex(dstUserId, 1);
        boolean ret = false;

        if (src >= 0 && dst >= 0) {
            avRootView.swapVideoView(src, dst);
            ret =true;
        }else if (src>=0 && toZero){
             avRootView.swapVideoView(src, 0);
            ret =true;
        }

        return ret;
    }

    /**
     * Binds the render view, lowers both SDK log levels to WARN, and initialises the live manager
     * with a config that then receives the message listener.
     */
    public void setAvRootView(Context context, AVRootView avRootView, ILVLiveConfig.ILVLiveMsgListener listener) {

        ILVLiveManager.getInstance().setAvVideoView(avRootView);
        TIMManager.getInstance().setLogLevel(TIMLogLevel.WARN);
        ILVLiveConfig liveConfig = new ILVLiveConfig();
        ILVLiveManager.getInstance().init(liveConfig);

        liveConfig.setLiveMsgListener(listener);
        ILiveLog.setLogLevel(ILiveLog.TILVBLogLevel.WARN);

    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public int getCurrentRoom() {
        return mCurrentRoom;
    }

    public boolean isUp() {
        return mUp;
    }

    public boolean isEnteringRoom() {
        return mEnteringRoom;
    }

    public boolean isLeavingRoom() {
        return mLeavingRoom;
    }

    public boolean isUpping() {
        return mUpping;
    }

    public boolean isDowning() {
        return mDowning;
    }

    private void onFatalError() {
        LogManager.d(TAG, "不可思议的错误");
    }

    public interface Callback<T> {
        void done(String error, T value);
    }

    /**
     * Live login should hold exactly when the app is logged in and both the live id and signature
     * are non-empty. When the state already matches, the callback fires at once with no SDK call.
     * Otherwise it logs in or out and reports the resulting state.
     */
    public void syncLoginStatus(final Callback<Boolean> cb) {
        String id = AuthManager.getInstance().getLiveUserId();
        String sig = AuthManager.getInstance().getLiveSignature();

        if (AuthManager.getInstance().isLoggedIn() && (!TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(sig))) {
            if (mLoggedIn) {
                if (cb != null) {
                    cb.done(null, true);
                }
            } else {
                mLoggingIn = true;
                // 登录
                ILiveLoginManager.getInstance().iLiveLogin(id, sig, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LogManager.d(TAG, "login success " + data);
                        mLoggingIn = false;
                        mLoggedIn = true;
                        if (cb != null) {
                            cb.done(null, true);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogManager.i(TAG, "login error " + module+", "+errCode + " : " + errMsg);
                        mLoggingIn = false;
                        if (cb != null) {
                            // mLoggedIn stays false, so the next call tries to log in again.
                            cb.done(String.format("直播登入错误 (%d)", errCode), false);
                        }
                    }
                });
            }
        } else {
            if (!mLoggedIn) {
                if (cb != null) {
                    cb.done(null, false);
                }
            } else {
                mLoggingOut = true;
                ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LogManager.i(TAG, "tlogout success" + data);
                        mLoggingOut = false;
                        mLoggedIn = false;
                        if (cb != null) {
                            cb.done(null, false);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogManager.i(TAG, "tlogout fail " + module+", "+errCode + " : " + errMsg);
                        mLoggingOut = false;
                        onFatalError();

                        if (cb != null) {
                            // A failed logout leaves mLoggedIn true, and that value is what gets
                            // reported.
                            cb.done(String.format("直播登出错误 (%d)", errCode), mLoggedIn);
                        }
                    }
                });
            }
        }
    }

    /**
     * On success the callback gets 0. On failure it gets the unchanged current room along with an
     * error string.
     */
    private void doQuit(final Callback<Integer> cb) {

        mLeavingRoom = true;
        int ret = ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogManager.i(TAG, "quitRoom success" + data);
                mLeavingRoom = false;
                mCurrentRoom = 0;

                if (cb != null) {
                    cb.done(null, 0);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogManager.i(TAG, "quitRoom fail " + module+", "+errCode + " : " + errMsg);
                mLeavingRoom = false;
                onFatalError();

                if (cb != null) {
                    cb.done(String.format("退房间出错 (%d)", errCode), getCurrentRoom());
                }
            }
        });

        // A nonzero immediate return from quitRoom is also treated as a failure, reported with the
        // room still current.
        if (ret != 0 /* ERROR_CODE_OK*/ ) {
            LogManager.i(TAG, "quitRoom fail " + ret);
            mLeavingRoom = false;
            onFatalError();

            if (cb != null) {
                cb.done(String.format("退房间出错: %d", ret), getCurrentRoom());
            }
        }
    }

    /**
     * Room 0 means "be in no room". It succeeds with 0 only if already out of every room.
     * Otherwise it reports an error together with the current room.
     */
    private void doJoin(final int room, final int retryCount, final Callback<Integer> cb) {

        if (room == 0) {
            int cr = getCurrentRoom();
            if (cr != 0) {
                if (cb != null) {
                    cb.done("错误的退房调用时间", cr);
                }
            } else {
                if (cb != null) {
                    cb.done(null, 0);
                }
            }
            return;
        }

        // 默认房间参数
        ILVLiveRoomOption memberOption = new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId())
                .autoCamera(false)                          // 不自动打开摄像头
                .controlRole(ROLE_GUEST)
                .cameraId(0)
                .autoFocus(false)
                .autoRender(true)                          // 不关闭自动渲染功能
                .autoMic(false)
                .autoSpeaker(false)
                .authBits(170L)
                .videoRecvMode(1)
                .setRoomMemberStatusLisenter(new ILiveMemStatusLisenter() {
                    // Member updates are only logged; returning false leaves them to the SDK.
                    @Override
                    public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
                        LogManager.d(TAG, "onEndpointsUpdateInfo " + eventid + ", " + Arrays.toString(updateList));
                        return false;
                    }
                })
                .exceptionListener(new ILiveRoomOption.onExceptionListener() {
                    @Override
                    public void onException(int exceptionId, int errCode, String errMsg) {
                        LogManager.e(TAG, "Room exception " + exceptionId + ", " + errCode + ", "+ errMsg);
                    }
                })
                .cameraListener(new ILiveCameraListener() {

                    // Camera enable and disable events keep mCameraPermissionOpen current.
                    @Override
                    public void onCameraEnable(int cameraId) {
                        LogManager.i(TAG, "cam2 camera open");
                        mCameraPermissionOpen = true;
                    }

                    @Override
                    public void onCameraDisable(int cameraId) {
                        LogManager.i(TAG, "cam2 camera disable");
                        mCameraPermissionOpen = false;
                    }

                    @Override
                    public void onCameraPreviewChanged(int cameraId) {

                    }
                })
                .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {

                    // A disconnect is only logged. mCurrentRoom keeps its value.
                    @Override
                    public void onRoomDisconnect(int errCode, String errMsg) {
                        LogManager.e(TAG, "Room disconnect " + errCode + ", " + errMsg);
                    }
                });

        // Raised only after the options are built and just before the join call; every result path
        // below lowers it.
        mEnteringRoom = true;

        int ret = ILVLiveManager.getInstance().joinRoom(room, memberOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogManager.i(TAG, "join Room success " + room);
                mEnteringRoom = false;
                mCurrentRoom = room;
                if (cb != null) {
                    cb.done(null, room);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogManager.i(TAG, "joinRoomNoRecv error " + module+", "+errCode + " : " + errMsg);

                boolean canRetry = false;

                // Clearing mLoggedIn makes the next syncLoginStatus take its login branch instead
                // of reporting an already logged-in state.
                if (errCode == ERROR_CODE.ERR_SDK_NOT_LOGGED_IN.swigValue()) {
                    mLoggedIn = false;
                } else if (errCode == 1003) {
                    canRetry = true;
                }

                mEnteringRoom = false;

                // Example: the first attempt (retryCount 0) fails with 1003, and 0 < 1 schedules a
                // retry. After 300 ms it quits, ignoring any quit error, and joins with retryCount
                // 1. If that fails with 1003 again, 1 < 1 is false and the error is reported with
                // room 0.
                if (canRetry && retryCount < JOIN_MAX_RETRY_TIME) {
                    // The Handler is created on whatever thread delivers this callback, so that
                    // thread needs a Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doQuit(new Callback<Integer>() {
                                @Override
                                public void done(String error, Integer value) {
                                    doJoin(room, retryCount + 1, cb);
                                }
                            });
                        }
                    }, JOIN_RETRY_INTERVAL);

                } else {
                    if (cb != null) {
                        cb.done(String.format("加入房间错误 (%d)", errCode), 0);
                    }
                }
            }
        });

        // A nonzero immediate return from joinRoom is also reported as a failure, with room 0.
        if (ret != 0) {
            mEnteringRoom = false;
            if (cb != null) {
                cb.done("加入房间错误: " + ret, 0);
            }
        }
    }

    /**
     * Example: in room 5 and on mic, switchRoom(7) starts stepping off mic without waiting, quits
     * room 5, then joins room 7. switchRoom(0) from room 5 quits, then doJoin(0) reports 0 with no
     * error because the quit reset mCurrentRoom.
     */
    public void switchRoom(final int room, final Callback<Integer> cb) {
        syncLoginStatus(new Callback<Boolean>() {
            @Override
            public void done(String error, Boolean loggedIn) {
                if (!loggedIn) {
                    if (cb != null) {
                        // syncLoginStatus reports false with no error when the app itself is
                        // logged out, so a default message is filled in.
                        if (TextUtils.isEmpty(error)) {
                            error = "加房间失败，你没有登入";
                        }
                        cb.done(error, 0);
                    }
                } else {
                    // 先掉麦
                    if ((room != mCurrentRoom || room == 0) && mUp && !mDowning) {
                        setUp(false, null);
                    }

                    int cr = getCurrentRoom();

                    // Already in the target room: success is reported with no SDK call.
                    if (cr == room) {
                        if (cb != null) {
                            cb.done(null, room);
                        }
                    } else if (cr != 0) {
                        doQuit(new Callback<Integer>() {
                            @Override
                            public void done(String error, Integer value) {
                                if (error != null) {
                                    if (cb != null) {
                                        cb.done(error, value);
                                    }
                                } else {
                                    doJoin(room, 0, cb);
                                }
                            }
                        });
                    } else {
                        doJoin(room, 0, cb);
                    }
                }
            }
        });
    }

    /**
     * Does nothing but report when mUp already equals up. A failed step-up sets mUp false, while a
     * failed step-down leaves mUp as it was and reports that value.
     */
    private void doUp(final boolean up, final Callback<Boolean> cb) {
        if (mUp == up) {
            if (cb != null) {
                cb.done(null, up);
            }
        } else if (up) {
            mUpping = true;
            ILVLiveManager.getInstance().upToVideoMember(ROLE_LIVE_GUEST, false, true, new ILiveCallBack<ILVChangeRoleRes>() {
                @Override
                public void onSuccess(ILVChangeRoleRes data) {
                    LogManager.i(TAG, "upToVideoMember Room success" + data);
                    mUp = true;
                    mUpping = false;
                    if (cb != null) {
                        cb.done(null, true);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogManager.i(TAG, "upToVideoMember fail " + module+", "+errCode + " : " + errMsg);
                    mUp = false;
                    mUpping = false;

                    if (cb != null) {
                        cb.done(String.format("上麦错误 (%d)", errCode), false);
                    }
                }
            });
        } else {
            mDowning = true;
            ILVLiveManager.getInstance().downToNorMember(ROLE_GUEST, new ILiveCallBack<ILVChangeRoleRes>() {
                @Override
                public void onSuccess(ILVChangeRoleRes data) {
                    LogManager.i(TAG, "tDownToVideoMember success" + data);
                    mUp = false;
                    mDowning = false;
                    if (cb != null) {
                        cb.done(null, false);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogManager.i(TAG, "tDownToVideoMember fail " + module+", "+errCode + " : " + errMsg);
                    mDowning= false;
                    onFatalError();

                    if (cb != null) {
                        cb.done(String.format("下麦错误 (%d)", errCode), mUp);
                    }
                }
            });

        }
    }

    /**
     * Changes only the mic role in the current room, without syncing login or switching rooms.
     */
    public void setUp(boolean up, final Callback<Boolean> cb) {
        doUp(up, cb);
    }

    /**
     * Going on mic in room 0 is rejected up front. Otherwise the role changes only after
     * switchRoom ends in exactly the requested room. Example: setUp(0, false, cb) leaves the room,
     * gets 0 back, then doUp(false) simply reports when mUp is already false.
     */
    public void setUp(final int room, final boolean up, final Callback<Boolean> cb) {
        if (room == 0 && up) {
            if (cb != null) {
                cb.done("参数错误", false);
            }
        } else {
            switchRoom(room, new Callback<Integer>() {
                @Override
                public void done(String error, Integer value) {
                    // When no error text was given, a default message is chosen depending on
                    // whether the call was leaving (room 0) or joining.
                    if (room != value) {
                        if (TextUtils.isEmpty(error)) {
                            if (room == 0) {
                                error = "退出房间失败";
                            } else {
                                error = "加入房间失败";
                            }
                        }

                        if (cb != null) {
                            cb.done(error, false);
                        }
                    } else {
                        doUp(up, cb);
                    }
                }
            });
        }
    }
}
