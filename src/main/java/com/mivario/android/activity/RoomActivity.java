/*
 * Runs one claw-machine room screen. It reads the room id from the launching URI, joins the room
 * over the global TCP channel and fetches the room info and member count. It then joins the room's
 * live stream, which is shown in the AVRootView or, when GamePlayManager reports a WS connection,
 * in the WSWebLiveView. The play button turns on only once the live room is joined, the room
 * allows play and a first frame has arrived. During a game, EventBus events from GameTCPManager
 * switch between the info and direction panels and drive the countdown bar, the sounds, the result
 * card and a screen recording that is kept only on success. Lifecycle methods pause and resume the
 * stream and a once-per-second network poll, and leave the TCP room and the live room on destroy.
 */
package com.mivario.android.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.droidlover.xrecyclerview.RecyclerAdapter;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.live.ScreenRecorder;
import com.mivario.android.manager.GamePlayManager;
import com.mivario.android.manager.GameTCPManager;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.ImageManager;
import com.mivario.android.manager.LiveManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.RoomInfo;
import com.mivario.android.model.RoomSession;
import com.mivario.android.model.SessionHistory;
import com.mivario.android.model.User;
import com.mivario.android.utils.DisplayUtils;
import com.mivario.android.utils.StorageUtils;
import com.mivario.android.utils.StringUtils;
import com.mivario.android.views.BottomDanmakuView;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.GameResultViewHolder;
import com.mivario.android.views.ToastUtils;
import com.mivario.android.views.WSWebLiveView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 房间界面
 */

public class RoomActivity extends BaseActivity {
    private static final int CMD_CRAW_FAIL = 2066;
    private static final int CMD_CRAW_SUCCEED = 2065;
    private static final int CMD_START_GAME = 2049;
    /**
     * Full length of the countdown; setRemainingTimeProgress divides the remaining seconds by it,
     * so 15 seconds left draws a bar at half the container's height.
     */
    public static final int MAX_CLAW_TIME_SECONDS = 30; // 抓取的最大时间

    private static final String TAG = "RoomActivity"; // 日志的tag
    /**
     * Lets onActivityResult tell the screen-capture consent answer apart from any other result
     * delivered to this activity.
     */
    private static final int REQUEST_CODE_RECORD = 1231; // 录像请求码

    /**
     * Passed to the Album gallery in clickMorePhoto; onActivityResult only acts on
     * REQUEST_CODE_RECORD, so a gallery result is ignored.
     */
    private static final int REQ_CODE_GALLERY = 112003; // 大图阅览器请求码
    @BindView(R.id.rl_info_pack)
    View mRlInfoPanel; // info信息显示面板

    @BindView(R.id.rl_op_pack)
    View mRlOpPanel; // 操作面板

    @BindView(R.id.av_root)
    AVRootView mAvRootView; // 腾讯视频控件

    @BindView(R.id.iv_loading)
    ImageView mIvLoading; // 加载动画

    @BindView(R.id.tv_wifi_status)
    TextView mTvWifiStatus; // wifi状态

    @BindView(R.id.iv_load_fail)
    View mIvLoadfail; // UI 显示
    @BindView(R.id.tv_load_fail)
    View mTvLoadFail;   // UI 显示

    @BindView(R.id.iv_room_banner)
    SimpleDraweeView mIvBanner; // banner

    @BindView(R.id.iv_play)
    View mIvPlay; // 开始

    @BindView(R.id.tv_gift_name)
    TextView mTvProductName; // 产品名

    @BindView(R.id.iv_big_cover)
    SimpleDraweeView mIvCover; // 封面

    @BindView(R.id.iv_avatar)
    SimpleDraweeView mIvAvatar; // 抓娃娃的用户 头像

    @BindView(R.id.tv_nick_name)
    TextView mTvNickname; // 抓娃娃的用户昵称

    @BindView(R.id.rl_avatar_mask)
    View mRlAvatarPack;  // 用户头像栏

    @BindView(R.id.rl_danmu_mask)
    View mRlDanmuPack; // 弹幕栏

    @BindView(R.id.tv_gift_info)
    TextView mTvProductInfo; // 产品信息

    @BindView(R.id.tv_more_pic)
    TextView mTvMorePic; // 更多图片

    @BindView(R.id.tv_price)
    TextView mTvPrice; // 价格

    @BindView(R.id.rl_op_direction_pack)
    View mRlDirectionPanel; //  操作中方向控制面板

    @BindView(R.id.iv_help_left)
    View mIvHelpLeft; // 帮助的文字

    @BindView(R.id.iv_help_right)
    View mIvHelpRight; // 帮助的文字

    /**
     * Its height is the full-bar height; setRemainingTimeProgress sizes the inner view as a share
     * of it.
     */
    @BindView(R.id.v_op_time_container)
    View mVRemainingTimeContainer; // 倒计时的容器面板

    @BindView(R.id.v_op_time)
    View mVRemainingTime; // 倒计时的view

    @BindView(R.id.tv_online_number)
    TextView mTvCurNum; // 当前人数

    @BindView(R.id.tv_op_claw)
    TextView mTvRemainingTime; // 倒计时的时间

    @BindView(R.id.recycler_palace)
    XRecyclerView mRecyclerPalace; // 宫殿view

    @BindView(R.id.danmu_view)
    DanmakuView mDanmakuView; // 弹幕view

    @BindView(R.id.ws_root)
    WSWebLiveView mWsRootView; // ws直播view

    @BindView(R.id.bottom_danmu_view)
    BottomDanmakuView mBottomDanmuView;

    @BindView(R.id.layout_game_result)
    View mGameResultLayout;

    private PalaceAdapter mPalaceAdapter; // 宫殿适配器
    GameResultViewHolder mVhGameResult; //游戏结果viewholder

    /**
     * Null until the room-info request succeeds. Handlers check it before use, and room-state
     * events are dropped while it is still null.
     */
    private RoomInfo mRoom; // 房间信息
    private long mRoomId; // 房间的id号
    /**
     * Taken from the room's LiveSettings; 0 means no live room, which joinLive reports as invalid
     * room info.
     */
    private int mLiveRoomId; // 直播的房间号
    private MediaProjectionManager mMediaProjectionManager; // 截屏录像
    private ScreenRecorder mRecorder; // 屏幕录像类
    /**
     * Created on the first onResume and reused after that; each handled message posts the next one
     * a second later, so polling goes on until onPause removes the callbacks.
     */
    private Handler mQualityHandler = null; // 手机wifi状态显示
    /**
     * Identifier of the stream in the main AV slot; switchCam swaps it with mHideVideoId, and
     * onTouchOp treats null as the main camera.
     */
    private String mCurVideoId = null; // 当前视频的id
    private String mHideVideoId = null; // 隐藏视频的id
    /**
     * One of the three conditions checkStartButton needs; set by the first-frame callback of
     * either player.
     */
    private boolean mRecvFirstFrame = false; // 是否接受了第一帧
    /**
     * Bad and normal samples counted since the last good sample; the poor or normal label is shown
     * only after four such samples have been counted.
     */
    private int mQualityBadCount = 0; // 网络状态差的统计
    private int mQualityNormalCount = 0; // 网络状态中等的统计

    /**
     * When the screen-capture consent screen was requested; onPause uses it to tell the pause that
     * screen causes from a real one.
     */
    private long mRecordTime = 0; // 记录录像的时间
    /**
     * Output file of the current recording; null when none was started, and reset to null after a
     * failed game deletes it.
     */
    private File mRecordFile = null; // 记录文件的保存
    /**
     * Base count from the session request, adjusted afterwards by each RoomUserNumEvent delta.
     */
    private int mCurRoomUserNum; // 当前在线用户

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        enableRechargeButton();
        // Views must be bound before readIntent and initViews touch them.
        ButterKnife.bind(this);
        // mRoomId is read here because requestRoom and sendJoinRoom below both use it.
        readIntent();
        initViews();
        requestRoom();
        // Shows the loading animation until onRecvFirstFrame leaves this state.
        updateAVViewByState(true, false);
        // Matched by the sendLeaveRoom call in onDestroy.
        GlobalTCPManager.getInstance().sendJoinRoom(mRoomId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room;
    }

    /**
     * 读取意图
     */
    private void readIntent() {
        Intent in = getIntent();

        // The activity must be started with a data URI that has a numeric id query parameter;
        // otherwise getData, getQueryParameter or parseLong fails and the screen cannot open.
        mRoomId = Long.parseLong(in.getData().getQueryParameter("id"));
    }

    /**
     * 收到第一帧
     */
    private void onRecvFirstFrame() {
        // Called by both the AV slot-0 and WS first-frame callbacks. The flag is set before
        // checkStartButton so the button can turn on; the view then leaves the loading state and
        // shows whichever player is active.
        mRecvFirstFrame = true;
        checkStartButton();
        updateAVViewByState(false, false);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The AV view is handed to LiveManager again on every resume. On the first resume mRoom is
        // still null while requestRoom waits for its answer, so that answer does the join; on
        // later resumes joinLive returns early when the live room is already joined.
        LiveManager.getInstance().setAvRootView(this, mAvRootView, null);
        if (mRoom != null) {
            joinLive();
        }
        LogManager.d(TAG, "on resume switch to");
        ILVLiveManager.getInstance().onResume();

        if (GamePlayManager.getInstance().getGameRecord() > 0) {
            LogManager.game("USR       ", "Room OnResume");
        }

        // startQualityInfoLoop clears any pending poll before sending a new one, so repeated
        // resumes do not stack a second loop.
        startQualityInfoLoop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // startRecord opens the system screen-capture consent screen, which pauses this activity.
        // A pause within one second of that request is taken as that screen, so the live SDK keeps
        // running. mRecordTime is cleared so the next pause takes the normal path.
        if (mRecordTime > 0 && (System.currentTimeMillis() - mRecordTime) < 1000) {
            mRecordTime = 0;
            LogManager.d(TAG, "on record pause");
        } else {
            LogManager.d(TAG, "on pause switch to 0");
            ILVLiveManager.getInstance().onPause();
        }

        if (GamePlayManager.getInstance().getGameRecord() > 0) {
            LogManager.game("USR       ", "Room OnPause");
        }
        // Stops the network-quality poll; onResume starts it again.
        mQualityHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false stops any recording still running and deletes its file, so leaving
        // mid-game keeps no video.
        endRecord(false);

        GlobalTCPManager.getInstance().sendLeaveRoom(mRoomId);

        ILVLiveManager.getInstance().onDestory();
        mWsRootView.setOnFirstFrameReceivedCallback(null);
        mWsRootView.close();
        mAvRootView.onDestory();

        // Room 0 means no live room; a null callback leaves without the toast and finish that
        // quitRoom adds.
        LiveManager.getInstance().switchRoom(0, null);

        if (GamePlayManager.getInstance().getGameRecord() > 0) {
            LogManager.game("USR       ", "Room onDestroy");
        }
    }

    /**
     * 根据当前的直播视频状态，更新界面。
     *
     * @param loading
     * @param fail
     */
    private void updateAVViewByState(boolean loading, boolean fail) {
        // Visibility is read before any change so that only the player that was actually showing
        // gets closed or paused. loading takes precedence over fail; with both false the live
        // picture is shown.
        boolean shouldCloseWSWhenHide = mWsRootView.getVisibility() == View.VISIBLE;
        boolean shouldPauseAVWhenHide = mAvRootView.getVisibility() == View.VISIBLE;
        if (loading) {
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoadfail.setVisibility(View.GONE);
            mTvLoadFail.setVisibility(View.GONE);
            ((AnimationDrawable) mIvLoading.getDrawable()).start();

            // INVISIBLE hides both players but keeps their layout space.
            mAvRootView.setVisibility(View.INVISIBLE);
            mWsRootView.setVisibility(View.INVISIBLE);
            if (shouldCloseWSWhenHide) {
                mWsRootView.close();
            }
            if (shouldPauseAVWhenHide) {
                mAvRootView.onPause();
            }
        } else if (fail) {
            mIvLoading.setVisibility(View.GONE);
            ((AnimationDrawable) mIvLoading.getDrawable()).stop();
            mIvLoadfail.setVisibility(View.VISIBLE);
            mTvLoadFail.setVisibility(View.VISIBLE);

            mAvRootView.setVisibility(View.INVISIBLE);
            mWsRootView.setVisibility(View.INVISIBLE);
            if (shouldCloseWSWhenHide) {
                mWsRootView.close();
            }
            if (shouldPauseAVWhenHide) {
                mAvRootView.onPause();
            }
        } else {
            // The WS player is used while GamePlayManager reports its connection; otherwise the AV
            // view is resumed and shown, and the WS view is closed if it had been showing.
            if (GamePlayManager.getInstance().isWSLiveConnected()) {
                mWsRootView.setVisibility(View.VISIBLE);
                mAvRootView.setVisibility(View.INVISIBLE);
                if (shouldPauseAVWhenHide) {
                    mAvRootView.onPause();
                }
            } else {
                mWsRootView.setVisibility(View.INVISIBLE);
                mAvRootView.onResume();
                mAvRootView.setVisibility(View.VISIBLE);
                if (shouldCloseWSWhenHide) {
                    mWsRootView.close();
                }
            }
            mIvLoading.setVisibility(View.GONE);
            mIvLoadfail.setVisibility(View.GONE);
        }
    }

    /**
     * 房间界面初始化
     */
    private void initViews() {
        View decorationView = getWindow().getDecorView();
        mBottomDanmuView.init(decorationView);

        // 节目信息
        mIvBanner.setVisibility(View.GONE);

        // Stays disabled until checkStartButton sees a joined live room, a playable room and a
        // first frame.
        mIvPlay.setEnabled(false);
        mRlAvatarPack.setVisibility(View.GONE);

        mAvRootView.setGravity(0);
        mAvRootView.setAutoOrientation(false);
        mAvRootView.setSubMarginX(8);
        mAvRootView.setSubMarginY(8);

        mAvRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                LogManager.d(TAG, "onSubViewCreated");

                // Slot 0 is the large main view; its first frame sets the layout and counts as the
                // stream's first frame.
                final AVVideoView rootView = mAvRootView.getViewByIndex(0);

                LogManager.d(TAG, "rootView.getWidth()" + rootView.getWidth() + ", " + rootView.getHeight());
                rootView.setRecvFirstFrameListener(new AVVideoView.RecvFirstFrameListener() {
                    @Override
                    public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
                        LogManager.d(TAG, "video 0, id = " + identifier);
                        // Keeps the slot's width, derives the height from the frame's aspect ratio
                        // and sets the top to half the width-height gap. Example: a 640x480 frame
                        // in a 1080-wide slot gives height 1080*480/640 = 810 and top (1080-810)/2
                        // = 135.
                        int newfw = rootView.getPosWidth();
                        int newfh = rootView.getPosWidth() * height / width;
                        rootView.setPosWidth(newfw);
                        rootView.setPosHeight(newfh);
                        rootView.setPosTop((newfw - newfh) / 2);
                        mAvRootView.layoutVideo(false);
                        onRecvFirstFrame();
                    }
                });

                // 其余的小窗口缩到1像素并移出可见区域，主机位画面到达时换到0号位
                for (int ii = 1; ii < 13; ii++) {
                    final AVVideoView videoView = mAvRootView.getViewByIndex(ii);

                    if (videoView != null) {
                        videoView.setDragable(false);
                        videoView.setVisibility(1);

                        videoView.setPosWidth(1);
                        videoView.setPosHeight(1);
                        videoView.setPosTop(-10);
                        videoView.setPosLeft(0);

                        final int index = ii;
                        videoView.setRecvFirstFrameListener(new AVVideoView.RecvFirstFrameListener() {
                            @Override
                            public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
                                LogManager.d(TAG, "video " + index + ", id = " + identifier);

                                // When the stream that arrived in a side slot is the master
                                // camera, it is swapped into slot 0 so the master takes the large
                                // view.
                                if (TextUtils.equals(mRoom.Room.LiveSettings.MasterUserId, identifier)) {
                                    LogManager.d(TAG, "create video " + index + " > 0");
                                    mAvRootView.swapVideoView(index, 0);
                                }
                            }
                        });
                    }
                }
            }
        });
        mAvRootView.setSurfaceCreateListener(new AVRootView.onSurfaceCreatedListener() {
            @Override
            public void onSurfaceCreated() {
                LogManager.d(TAG, "onSurfaceCreated");
            }
        });

        // The WS player reports its first frame through the same path as AV slot 0, so the start
        // button logic is shared.
        mWsRootView.setOnFirstFrameReceivedCallback(new WSWebLiveView.Callback<Boolean>() {
            @Override
            public void call(Boolean received) {
                onRecvFirstFrame();
            }
        });

        mVhGameResult = new GameResultViewHolder(mGameResultLayout, new GameResultViewHolder.OpCallback() {
            @Override
            public void onceMore() {
                // Starts the next game from the main camera; endRecord(false) then discards any
                // recorder still held, as a new recording only starts once GamePlaySucceed
                // arrives.
                switchCamToMain();
                clickPlay();
                endRecord(false);
            }

            @Override
            public void close(boolean success) {
                // Sets the live room up again with no callback, then restores the info panel,
                // keeping the recording only if the result card recorded a success.
                LiveManager.getInstance().setUp(mLiveRoomId, false, null);
                updateOpPanel(false, mVhGameResult.ismGameSuccess());
                switchCamToMain();
            }

            @Override
            public void shareVideo() {
                // Reports a share of the current game record; the answer is only logged, and the
                // panel closes without waiting for it.
                APIHandler.api("POST /0e8173d2", "action", "share_record", "record_id", GamePlayManager.getInstance().getGameRecord()).executeAsync(RoomActivity.this, new APIHandler.Listener() {
                    @Override
                    public void onAPIResult(Context context, APIHandler.Result result) {
                        LogManager.d(TAG, "share_record success");
                    }
                });
                switchCamToMain();
                updateOpPanel(false, mVhGameResult.ismGameSuccess());
            }

            @Override
            public void goSession() {
                switchCamToMain();
                updateOpPanel(false, mVhGameResult.ismGameSuccess());
                // Opens the session page for the game record just played, after restoring the info
                // panel.
                URLManager.getInstance().openSession(RoomActivity.this, GamePlayManager.getInstance().getGameRecord());
            }
        });

        // 宫殿
        mPalaceAdapter = new PalaceAdapter(this);
        // Recent records scroll horizontally; tapping one opens that player's profile page.
        mRecyclerPalace.horizontalLayoutManager(this).setAdapter(mPalaceAdapter);

        mPalaceAdapter.setRecItemClick(new RecyclerItemCallback<SessionHistory, PalaceAdapter.PalaceViewHolder>() {
            @Override
            public void onItemClick(int position, SessionHistory model, int tag, PalaceAdapter.PalaceViewHolder holder) {
                LogManager.d(TAG, "item click " + position + ", to user " + model.Player.Id);
                URLManager.getInstance().openPage(RoomActivity.this, "profile", "id", model.Player.Id);
            }
        });
        mRecyclerPalace.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 5 dp on each side of every item, so neighbouring items sit 10 dp apart.
                int padding = DisplayUtils.dip2px(5);
                outRect.left = padding;
                outRect.right = padding;
            }
        });

        // 操作面板
        updateOpPanel(false, false);
    }

    /**
     * 每秒轮询一次，显示网络状态
     */
    private void startQualityInfoLoop() {
        if (mQualityHandler == null) {
            // Created on the UI thread from onResume, so this Handler runs on the main looper and
            // may update the views.
            mQualityHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    ILiveQualityData data = ILiveRoomManager.getInstance().getQualityData();
                    if (data != null) {
                        if (LogManager.isGameLoging()) {
                            LogManager.game("NET       ", "recv kbps = " + data.getRecvKbps() + ", lossRate = " + data.getRecvLossRate());
                        }
                        // Bad means a loss rate above 600 or under 400 kbps; normal means a loss
                        // rate above 300 or under 600 kbps; anything else is good and resets both
                        // counters.
                        if (data.getRecvLossRate() > 600 || data.getRecvKbps() < 400) {
                            // A bad sample still shows good until four bad samples have been
                            // counted since the last good one: five bad samples in a row show
                            // good, good, good, good, then poor. Normal samples work the same way
                            // with their own counter, and neither counter resets the other.
                            if (mQualityBadCount >= 4) {
                                mTvWifiStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_signal_weak), null, null, null);
                                mTvWifiStatus.setText(R.string.label_wifi_poor);
                            } else {
                                mQualityBadCount++;
                                mTvWifiStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_signal_good), null, null, null);
                                mTvWifiStatus.setText(R.string.label_wifi_good);
                            }
                        } else if (data.getRecvLossRate() > 300 || data.getRecvKbps() < 600) {
                            if (mQualityNormalCount >= 4) {
                                mTvWifiStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_signal_normal), null, null, null);
                                mTvWifiStatus.setText(R.string.label_wifi_normal);
                            } else {
                                mQualityNormalCount++;
                                mTvWifiStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_signal_good), null, null, null);
                                mTvWifiStatus.setText(R.string.label_wifi_good);
                            }
                        } else {
                            mQualityNormalCount = 0;
                            mQualityBadCount = 0;
                            mTvWifiStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_signal_good), null, null, null);
                            mTvWifiStatus.setText(R.string.label_wifi_good);
                        }
                    }
                    // Reschedules even when no quality data is available, so polling goes on once
                    // per second.
                    this.sendEmptyMessageDelayed(1, 1000);
                }
            };
        }

        // Drops any pending poll and sends one at once, so only one chain of delayed messages
        // exists.
        mQualityHandler.removeCallbacksAndMessages(null);
        mQualityHandler.sendEmptyMessage(1);
    }

    /**
     * 发送弹幕
     *
     * @param msg
     */
    private void sendDanmaku(String msg) {
        // Sends msg as a group text message with an empty second argument; both callbacks are
        // empty, so neither success nor failure reaches the user.
        ILVText textMsg = new ILVText(ILVText.ILVTextType.eGroupMsg, "", msg);
        ILVLiveManager.getInstance().sendText(textMsg, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    /**
     * 请求房间信息及在线人数
     */
    private void requestRoom() {
        // Room info and member count are requested in parallel, and either answer may come first.
        // A failed room-info request ends the activity, since the later steps all need mRoom.
        APIHandler.api("GET /88ab7d6b", "room_id", mRoomId).executeAsync(this, new APIHandler.Listener<RoomActivity>() {
            @Override
            public void onAPIResult(RoomActivity context, APIHandler.Result result) {
                if (!result.isSuccess()) {
                    ToastUtils.showErrorToast(RoomActivity.this, "加载失败...请重试");
                    finish();
                } else {
                    mRoom = result.getDataAs(RoomInfo.class);
                    mTvProductName.setText(mRoom.Goodie.Name);
                    mTvProductInfo.setText(mRoom.Goodie.Description);
                    // 读取信息
                    joinLive();
                    updateGoodInfo();
                    mPalaceAdapter.setData(mRoom.RecentRecords);
                }
            }
        });

        APIHandler.api("GET /04420b66", "room_id", mRoomId).executeAsync(this, new APIHandler.Listener<RoomActivity>() {
            @Override
            public void onAPIResult(RoomActivity context, APIHandler.Result result) {
                if (result.isSuccess()) {
                    RoomSession session = result.getDataAs(RoomSession.class);
                    // Resets the base count that onRoomNumChanged adjusts; a count below 1 is
                    // shown as 1.
                    mCurRoomUserNum = session.Record.MembersCount;
                    if (mCurRoomUserNum < 1) {
                        mTvCurNum.setText(getString(R.string.label_room_user_num, 1));
                    } else {
                        mTvCurNum.setText(getString(R.string.label_room_user_num, mCurRoomUserNum));
                    }
                }
            }
        });
    }

    /**
     * 更新商品信息
     */
    private void updateGoodInfo() {
        String[] images = mRoom.Goodie.Images;
        // Images must not be null here; an empty array leaves the cover unchanged and hides the
        // more-pictures link.
        if (images.length > 0) {
            mIvCover.setImageURI(ImageManager.getInstance().formatUrl(mIvCover, ImageManager.Mode.NO_CROP, images[0]));
        }

        mTvProductName.setText(mRoom.Goodie.Name);
        mTvProductInfo.setText(mRoom.Goodie.Description);

        if (images.length > 1) {
            mTvMorePic.setVisibility(View.VISIBLE);
        } else {
            mTvMorePic.setVisibility(View.GONE);
        }

        mTvPrice.setText(getString(R.string.label_price, mRoom.Room.Price));
    }

    /**
     * 加入直播间
     */
    private void joinLive() {
        // Missing room info or missing live settings give room id 0, which leads to the
        // invalid-room toast below.
        if (mRoom != null && mRoom.Room.LiveSettings != null) {
            mLiveRoomId = mRoom.Room.LiveSettings.RoomId;
        } else {
            mLiveRoomId = 0;
        }

        if (mLiveRoomId > 0) {
            mHideVideoId = mRoom.Room.LiveSettings.Slave01UserId;

            // 已经在播放了
            if (mWsRootView.getVisibility() == View.VISIBLE
                    || LiveManager.getInstance().getCurrentRoom() == mLiveRoomId
                    || LiveManager.getInstance().isEnteringRoom()) {
                // No second setUp is started when the WS player is showing, LiveManager is already
                // in this room, or an entry is in progress, so a resume or a retry cannot start a
                // second join.
                return;
            }
            // Shows the loading animation until the join callback decides between the stream and
            // the fail state.
            updateAVViewByState(true, false);

            LiveManager.getInstance().setUp(mLiveRoomId, false, new LiveManager.Callback<Boolean>() {
                @Override
                public void done(String error, Boolean param) {
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showErrorToast(RoomActivity.this, error);
                    }
                    // Success is judged by LiveManager's current room, not by the error string, so
                    // an error toast can still be followed by a working stream.
                    if (mLiveRoomId != 0
                            && LiveManager.getInstance().getCurrentRoom() == mLiveRoomId) {
                        checkStartButton();
                        // After a fresh join the master camera is the one in the main slot.
                        mCurVideoId = mRoom.Room.LiveSettings.MasterUserId;
                    } else {
                        // The fail state shows the retry views, whose click calls joinLive again.
                        updateAVViewByState(false, true);
                    }
                }
            });
        } else {
            ToastUtils.showErrorToast(this, R.string.msg_err_room_info_illegal);
        }
    }

    private void quitRoom() {
        // avoid ui callback because of quit room twice
        if (!LiveManager.getInstance().isLeavingRoom()) {
            // Leaves the live room first; the game is force-quit and the activity finished only in
            // the callback, even when leaving reports an error.
            LiveManager.getInstance().switchRoom(0, new LiveManager.Callback<Integer>() {
                @Override
                public void done(String error, Integer param) {
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showErrorToast(RoomActivity.this, error);
                    }
                    // force quit play.
                    GamePlayManager.getInstance().forceQuit();
                    finish();
                }
            });
        }
    }

    /**
     * 更新操作面板
     * @param isPlaying
     */
    private void updateOpPanel(boolean isPlaying, boolean success) {
        // Recording follows the panel: showing the direction panel starts a recording, and hiding
        // it ends one, keeping the file only when success is true.
        if (isPlaying) {
            mRlOpPanel.setVisibility(View.VISIBLE);
            mRlInfoPanel.setVisibility(View.GONE);

            startRecord();
        } else {
            mRlOpPanel.setVisibility(View.GONE);
            mRlInfoPanel.setVisibility(View.VISIBLE);

            endRecord(success);
        }
    }

    /**
     * 开始录像
     */
    private void startRecord() {
        // Cleared first so a file from an earlier game is not handed on for this one; a new file
        // is made only in onActivityResult after consent.
        mRecordFile = null;
        // Without storage permission, or where ScreenRecorder reports no support, no recording is
        // made and the game goes on without a video.
        if (!MivaRioApplication.checkStoragePermisson(this)) {
            LogManager.i(TAG, "ignore record on not grant storge permission");
        } else if (ScreenRecorder.isSupport()) {
            if (mMediaProjectionManager == null) {
                mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }

            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            // The recorder is built in onActivityResult once the user answers; the timestamp lets
            // onPause recognise the pause that this consent screen causes.
            startActivityForResult(captureIntent, REQUEST_CODE_RECORD);
            mRecordTime = System.currentTimeMillis();
            LogManager.d(TAG, "record req start time " + mRecordTime);
        }
    }

    /**
     * 结束录像
     */
    private void endRecord(boolean success) {
        // LogManager.gameEnd runs on every call, even when no recorder exists.
        LogManager.gameEnd();
        if (mRecorder != null) {
            try {
                mRecorder.quit();
                mRecorder = null;
            } catch (IllegalStateException state) {
                LogManager.e(TAG, "exception " + state.getMessage());
            }
            // A failed game loses its file; a successful one is announced to the media scanner so
            // gallery apps can list the video.
            if (!success && mRecordFile != null) {
                mRecordFile.delete();
                mRecordFile = null;
                LogManager.i(TAG, "end record on fail, delete");
            } else if (mRecordFile != null) {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(mRecordFile)));
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECORD) {
            // getMediaProjection gives null when the user declines, and then no recording is
            // started.
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                LogManager.e("@@", "media projection is null");
            } else {
                // The file name carries the date and the time to the minute in 12-hour form, under
                // StorageUtils' video directory.
                mRecordFile = new File(StorageUtils.getVideoDir(),
                        "record-" + StringUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd_hh-mm") + ".mp4");
                mRecorder = new ScreenRecorder(640, 480, 3000 * 1000, 1, mediaProjection, mRecordFile.getAbsolutePath());
                mRecorder.start();
            }
        }
    }

    private void checkStartButton() {
        if (mRoom != null && mRoom.Room != null) {
            // All three must hold: LiveManager is in a live room, the room state allows play, and
            // a first frame has arrived. It is called after each of these can change, so whichever
            // comes last turns the button on.
            boolean play = (LiveManager.getInstance().getCurrentRoom() != 0
                    && mRoom.Room.canPlay()
                    && mRecvFirstFrame);
            mIvPlay.setEnabled(play);
            LogManager.d(TAG, "checkPlayButton " + play + ", currentRoom = " + LiveManager.getInstance().getCurrentRoom() + ", room = " + mRoom.Room.canPlay());
        } else {
            LogManager.e(TAG, "checkStartButton error on illegal room object");
        }
    }

    private void toggleDanmu() {
        // Reached by tapping either video view; flips the danmaku bar between visible and gone.
        if (mRlDanmuPack.getVisibility() == View.VISIBLE) {
            mRlDanmuPack.setVisibility(View.GONE);
        } else {
            mRlDanmuPack.setVisibility(View.VISIBLE);
        }
    }

    private void setRemainingTimeProgress(int remainSeconds) {
        mTvRemainingTime.setText(String.format("%d", remainSeconds));
        // The rate is the remaining time over 30 seconds, capped at 1. Example: 12 seconds in a
        // 300 px container gives 0.4 and a 120 px bar.
        double progressRate = remainSeconds * 1.0 / MAX_CLAW_TIME_SECONDS;
        int maxHeight = mVRemainingTimeContainer.getHeight();
        // Before layout the container height is 0, and then only the number is updated.
        if (maxHeight > 0) {
            if (progressRate > 1) progressRate = 1;
            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) mVRemainingTime.getLayoutParams());
            layoutParams.height = (int) Math.round(maxHeight * progressRate);
            mVRemainingTime.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled on key-down and marked processed so super never runs, leaving
                // the decision to clickBack, as onBackPressed does too.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    clickBack();
                    processed = true;
                }
                break;
        }
        if (!processed) {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }
    // ---------------- 事件处理 -----------------

    @OnClick(R.id.iv_back)
    void clickBack() {
        // During a game the user must confirm; confirming tells GamePlayManager to quit the game
        // before the live room is left. With no game running the room is left at once.
        if (GamePlayManager.getInstance().isPlaying()) {
            LogManager.game("USR       ", "clickBack");
            DialogUtils.showDlg(this, SweetAlertDialog.WARNING_TYPE, "离开", "当前正在游戏中,是否强制离开房间?",
                    "离开", "取消", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            GamePlayManager.getInstance().sendQuitRoom();
                            quitRoom();
                        }
                    }, null);
        } else {
            quitRoom();
        }
    }

    @OnClick({R.id.iv_help_left, R.id.iv_help_right})
    void clickHelp() {
        URLManager.getInstance().openFaq(this);
    }

    @OnClick({R.id.av_root, R.id.ws_root})
    void clickAvRoot() {
        toggleDanmu();
    }

    @OnClick(R.id.iv_try_danmu)
    void clickDanmuStartInput() {
    }

    @OnClick(R.id.iv_switch_cam)
    void clickSwitchCamera() {
        // A manual switch may show a toast when the side camera cannot be shown.
        switchCam(true);
    }

    private void switchCamToMain() {
        // On the WS player camera 1 is the main view. On the AV player a switch happens only while
        // the side camera is showing, and it never shows a toast.
        if (mWsRootView.getVisibility() == View.VISIBLE) {
            mWsRootView.setCurrentCamera(1);
        } else if (mCurVideoId != null && mRoom != null
                && mCurVideoId.equalsIgnoreCase(mRoom.Room.LiveSettings.Slave01UserId)) {
            switchCam(false);
        }
    }

    private void switchCam(boolean alert) {
        // The WS player simply toggles between cameras 1 and 2.
        if (mWsRootView.getVisibility() == View.VISIBLE) {
            if (mWsRootView.getCurrentCamera() == 1) {
                mWsRootView.setCurrentCamera(2);
            } else {
                mWsRootView.setCurrentCamera(1);
            }
        } else if (mRoom != null && mRoom.Room != null) {
            String srcId = mCurVideoId;
            String dstId;
            // Any current id other than the master, null included, switches to the master.
            if (TextUtils.equals(mCurVideoId, mRoom.Room.LiveSettings.MasterUserId)) {
                dstId = mRoom.Room.LiveSettings.Slave01UserId;
            } else {
                dstId = mRoom.Room.LiveSettings.MasterUserId;
            }
            // A switch to the master targets slot 0; a switch to the side camera does not.
            boolean toZero = TextUtils.equals(dstId, mRoom.Room.LiveSettings.MasterUserId);
            LogManager.d(TAG, "switch cam " + srcId + " -> " + dstId);
            boolean ret = LiveManager.getInstance().swtichCamera(mAvRootView, srcId, dstId, toZero);
            if (ret) {
                // The ids change only when LiveManager reports the switch done, so a failed switch
                // leaves the current camera as it was.
                mHideVideoId = srcId;
                mCurVideoId = dstId;
            } else if (!toZero && alert) {
                ToastUtils.showErrorToast(this, R.string.msg_other_camera_gg);
            }
        }
    }

    @OnClick(R.id.iv_play)
    void clickPlay() {
        LogManager.game(0, "USR       ", "click play");
        // Guards against starting twice; otherwise the countdown bar is reset to full and the main
        // camera restored before GamePlayManager starts the game with the WS view.
        if (GamePlayManager.getInstance().isStartPlaying()) {
            ToastUtils.showNormalToast(this, getString(R.string.msg_already_start_play));
        } else {
            setRemainingTimeProgress(MAX_CLAW_TIME_SECONDS);
            switchCamToMain();
            GamePlayManager.getInstance().startPlay(mRoomId, mWsRootView);
            SoundManager.getInstance().playPlayCostMoney();
        }
    }

    @OnClick(R.id.v_op_time_container)
    void onClickClaw() {
        // Tapping the countdown area is the grab action and sends Go.
        GamePlayManager.getInstance().sendOp("Go");
        SoundManager.getInstance().playClawPress();
    }

    @OnTouch({R.id.iv_op_left, R.id.iv_op_forward
            , R.id.iv_op_right, R.id.iv_op_backword})
    boolean onTouchOp(View view, MotionEvent event) {

        boolean press = false;
        boolean handled = false;

        // Only down and up are handled; any other action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {

            String postFix;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postFix = "Start";
                press = true;
                SoundManager.getInstance().playClawMove(true);
            } else {
                postFix = "End";
                SoundManager.getInstance().playClawMove(false);
            }

            String op = null;
            boolean isZheng;
            // Directions are mapped for the camera in view. From the side camera, left sends Up,
            // right Down, forward Right and backward Left; for example, pressing left on the side
            // view sends UpStart and releasing it sends UpEnd.
            if (mWsRootView.getVisibility() == View.VISIBLE) {
                isZheng = mWsRootView.getCurrentCamera() == 1; // 正
            } else {
                // A null current video id counts as the main camera.
                isZheng = mCurVideoId == null || mCurVideoId.equals(mRoom.Room.LiveSettings.MasterUserId); // 摄像头0
            }

            int backgroundId = 0;
            switch (view.getId()) {
                case R.id.iv_op_left:
                    op = (isZheng ? "Left" : "Up") + postFix;
                    backgroundId = R.drawable.btn_move_left;
                    break;
                case R.id.iv_op_right:
                    op = (isZheng ? "Right" : "Down") + postFix;
                    backgroundId = R.drawable.btn_move_right;
                    break;
                case R.id.iv_op_forward:
                    op = (isZheng ? "Up" : "Right") + postFix;
                    backgroundId = R.drawable.btn_move_down;
                    break;
                case R.id.iv_op_backword:
                    op = (isZheng ? "Down" : "Left") + postFix;
                    backgroundId = R.drawable.btn_move_up;
                    break;
            }

            if (!press) {
                // On release the panel goes back to its neutral background.
                backgroundId = R.drawable.btn_move_default;
            }

            if (op != null) {
                GamePlayManager.getInstance().sendOp(op);
            }

            mRlDirectionPanel.setBackgroundResource(backgroundId);
            handled = true;
        }


        return handled;
    }

    @OnClick({R.id.iv_load_fail, R.id.tv_load_fail})
    void clickLoadRetry() {
        // Retry repeats joinLive, which shows the loading state again before joining.
        joinLive();
    }

    @OnClick(R.id.tv_more_pic)
    void clickMorePhoto() {
        // The images are copied into an ArrayList for the gallery, which opens with
        // checkable(false) so the pictures are only viewed, titled with the goods name.
        if (mRoom != null && mRoom.Goodie != null && mRoom.Goodie.Images != null) {
            String[] images = mRoom.Goodie.Images;
            ArrayList<String> imgs = new ArrayList<>();

            for (int ii = 0; ii < images.length; ii++) {
                imgs.add(images[ii]);
            }

            Widget w = Widget.newLightBuilder(this).title(mRoom.Goodie.Name).build();

            Album.gallery(this)
                    .requestCode(REQ_CODE_GALLERY)
                    .checkedList(imgs)
                    .navigationAlpha(60)
                    .checkable(false)
                    .widget(w)
                    .start();
        }
    }
    // ---------------- end 事件处理 -----------------

    private void showAvatar(User player) {
        // With a named player the avatar and name are shown. Without one, old content is cleared
        // only if the bar was hidden, so a visible bar keeps the last player shown.
        boolean isOriVisible = (mRlAvatarPack.getVisibility() == View.VISIBLE);

        mRlAvatarPack.setVisibility(View.VISIBLE);

        if (player != null && !TextUtils.isEmpty(player.Username)) {
            ImageManager.getInstance().renderUrl(mIvAvatar, player.AvatarUrl);
            mTvNickname.setText(player.Username);
        } else if (!isOriVisible) {
            mIvAvatar.setImageURI((String) null);
            mTvNickname.setText("");
        }

    }

    private void hideAvatar() {
        mRlAvatarPack.setVisibility(View.GONE);
    }

    // ----------- 自定义事件处理 -----------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomStateChanged(GlobalTCPManager.RoomStateUpdatedEvent event) {
        LogManager.d(TAG, "onRoomStateChanged " + event.Room.Id + ", " + event.Room.Status);
        // Events for other rooms are ignored, and so are those that come before the room info:
        // its answer brings the room's state.
        if (event.Room.Id == mRoomId && mRoom != null) {

            LogManager.game(0, "EVENT     ", "onRoomStateChanged " + event.Room.Id + ", " + event.Room.Status);

            // The event's state is copied into mRoom before checkStartButton and isUserPlaying
            // read it.
            mRoom.Room.cloneState(event.Room);

            checkStartButton();

            if (mRoom.Room.isUserPlaying()) {
                showAvatar(event.Player);
            } else {
                hideAvatar();
            }


            // These three statuses read event.Player.Username, so they need an event that carries
            // a player.
            if (event.Room.Status.equals("playing")) {
                mBottomDanmuView.addDanmaku(getString(R.string.danmu_start_play, event.Player.Username));
            } else if (event.Room.Status.equals("awarding_success")) {
                // After a win the room info is fetched again, refreshing the recent records;
                // joinLive then returns early when the live room is already joined, and the member
                // count is reset from the server.
                mBottomDanmuView.addDanmaku(getString(R.string.danmu_claw_success, event.Player.Username));
                // 重新请求房间信息
                requestRoom();
            } else if (event.Room.Status.equals("awarding_failed")) {
                mBottomDanmuView.addDanmaku(getString(R.string.danmu_claw_fail, event.Player.Username));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomNumChanged(GlobalTCPManager.RoomUserNumEvent event) {
        if (mRoomId == event.RoomId) {
            // Applies the delta to the stored count, and the label never shows less than 1.
            // Example: a stored 0 with a delta of -1 becomes -1 while the label shows 1.
            mCurRoomUserNum += event.ChangeNum;
            if (mCurRoomUserNum < 1) {
                mTvCurNum.setText(getString(R.string.label_room_user_num, 1));
            } else {
                mTvCurNum.setText(getString(R.string.label_room_user_num, mCurRoomUserNum));
            }
        }
    }

    // 游戏结果变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStateUpdated(GameTCPManager.GameStateUpdateEvent event) {

        LogManager.game("EVENT     ", "GameTCPManager.GameStateUpdateEvent: " + event.state);
        // GamePlaySucceed means the game has begun: the direction panel and recording start, the
        // bar is set to full, requestBalance runs and the start sound plays.
        if ("GamePlaySucceed".equals(event.state)) {
            updateOpPanel(true, false);
            setRemainingTimeProgress(MAX_CLAW_TIME_SECONDS);
            requestBalance(true);
            SoundManager.getInstance().playStart321();
        } else if ("GamePlayFailed".equals(event.state)) {
            // A start that fails goes straight back to the info panel and discards any recording.
            updateOpPanel(false, false);
        } else if ("Clawing".equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
            SoundManager.getInstance().playWaitingResult(true);
        } else if ("ClawSucceed".equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
            // Only a successful claw passes the recording file to the result card; a failed one
            // passes null.
            mVhGameResult.show(true, mRecordFile);
            updateAVViewByState(false, false);
            SoundManager.getInstance().playWaitingResult(false);
            SoundManager.getInstance().playResultSuccess();
        } else if ("ClawFailed".equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
            mVhGameResult.show(false, null);
            updateAVViewByState(false, false);
            SoundManager.getInstance().playWaitingResult(false);
            SoundManager.getInstance().playResultFail();
        } else if ("SelfGameStop".equals(event.state)) {
            // Closes the direction panel and ends the recording, keeping it only when the result
            // card recorded a success, then shows the stream and restores the main camera.
            updateOpPanel(false, mVhGameResult != null && mVhGameResult.ismGameSuccess());
            updateAVViewByState(false, false);
            switchCamToMain();
        } else if ("GameEndSucceed".equals(event.state)) {
            SoundManager.getInstance().playTimeout(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameTimeChanged(GameTCPManager.GameTimeUpdateEvent event) {
        // Remains is divided by 1000 with integer division, so 9999 becomes 9, and the timeout
        // sound starts once fewer than 10 whole seconds remain.
        int remainingSeconds = event.Remains / 1000;
        LogManager.game("EVENT     ", "GameTimeUpdateEvent " + event.Remains);
        setRemainingTimeProgress(remainingSeconds);
        if (remainingSeconds < 10) {
            SoundManager.getInstance().playTimeout(true);
        }

    }
    // ----------- end 自定义事件处理 ------

    // -------------  类定义 ---------------------
    class PalaceAdapter extends RecyclerAdapter<SessionHistory, PalaceAdapter.PalaceViewHolder> {

        public PalaceAdapter(Context context) {
            super(context);
        }

        public class PalaceViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_nick_name)
            TextView tvNickname;
            @BindView(R.id.iv_avatar)
            SimpleDraweeView ivAvatar;
            @BindView(R.id.tv_catch_time)
            TextView tvCatchTime;

            int position;

            public PalaceViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public PalaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_palace, parent, false);
            return new PalaceViewHolder(item);
        }

        @Override
        public void onBindViewHolder(final PalaceViewHolder holder, final int position) {
            // Binds each SessionHistory's player name, cropped avatar and catch time into the row.
            final SessionHistory record = data.get(position);
            holder.position = position;
            holder.tvNickname.setText(record.Player.Username);
            holder.ivAvatar.setImageURI(ImageManager.getInstance().formatUrl(holder.ivAvatar, ImageManager.Mode.CROP, record.Player.AvatarUrl));
            holder.tvCatchTime.setText(StringUtils.formatTime(record.CreatedAt.getTime()));
            // A new click listener is set on each bind; it forwards the bound position and record
            // to the callback set in initViews, if one is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getRecItemClick() != null) {
                        getRecItemClick().onItemClick(position, record, 0, holder);
                    }
                }
            });
        }
    }
    // -------------- end 类定义 -----------------
}
