/*
 * Home screen that lists rooms. Setup requests runtime permissions, wires pull-to-refresh and the
 * room list helper, fetches rooms, loads global sounds, checks the app version and registers push
 * for the logged-in user. Each resume refreshes the message icon from the unread count, push
 * events force a fresh count, and TCP events update one room's state or the announcement. Sounds
 * loaded in initData are released in onDestroy.
 */
package com.mivario.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.manager.VersionManager;
import com.mivario.android.model.NotificationUnread;
import com.mivario.android.model.RoomList;
import com.mivario.android.recycle.MainRoomRecHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainRoomActivity extends BaseActivity {

    private static final String TAG = MainRoomActivity.class.getSimpleName();


    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.recycler_rooms)
    RecyclerView mRecyclerRoom;

    @BindView(R.id.iv_message)
    ImageView mIvMessage;

    private MainRoomRecHelper mRoomRecHelper;


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        enableRechargeButton();


        // The user's answer returns through onRequestPermissionsResult below, which can finish
        // this activity.
        MivaRioApplication.checkPermission(this);

        // Must run before requestRoomlist, whose callback uses the mRoomRecHelper created in
        // bindView.
        bindView();
        requestRoomlist();
        SoundManager.getInstance().loadGlobal();

        VersionManager.requestLatestAppVersion();

        // Registers with the application context rather than this activity.
        MivaRioApplication.registXGPush(getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MivaRioApplication.onPermissonCallback(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes false on each resume; onNewPush passes true after a push has cleared the cache.
        requestUnreadNotification(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SoundManager.getInstance().releaseGlobal();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_room;
    }


    private void bindView() {
        AuthManager.getInstance().getUser();

        // Pull-to-refresh reruns the same request, which shows the spinner and hides it again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRoomlist();
            }
        });

        mRoomRecHelper = new MainRoomRecHelper(this, mRecyclerRoom);
    }

    @OnClick(R.id.iv_avator)
    void test() {
        URLManager.getInstance().openPage(this, "test");
    }

    @OnClick(R.id.iv_myself)
    void clickProfile() {
        LogManager.d(TAG, "profile");
        URLManager.getInstance().openPage(
                this,
                "profile", "id", AuthManager.getInstance().getLoggedInUserId());
    }

    @OnClick(R.id.iv_message)
    void clickMessage() {

        URLManager.getInstance().openNotificationList(this);

    }

    @OnClick(R.id.iv_settings)
    void clickSetting() {
        LogManager.d(TAG, "setting");
        URLManager.getInstance().openPage(this, "settings");
    }

    /**
     * The dot icon appears only when a result exists and UnreadCount is above zero; a null result
     * or zero restores the plain icon. For example, 3 shows the dot and 0 clears it.
     */
    private void requestUnreadNotification(boolean forceUpdate) {
        APIManager.getInstance().requestUnreadNotification(forceUpdate, new APIManager.Callback<NotificationUnread>() {
            @Override
            public void callback(NotificationUnread notificationUnread) {

                if (notificationUnread != null && notificationUnread.UnreadCount > 0) {
                    mIvMessage.setImageResource(R.drawable.btn_message_dot);
                } else {
                    mIvMessage.setImageResource(R.drawable.btn_message);
                }

            }
        });
    }


    private void requestRoomlist() {
        // The spinner is turned on for both the first load and refreshes; the callback turns it
        // off whether or not the request succeeded.
        mSwipeRefreshLayout.setRefreshing(true);

        APIHandler.api("GET /0b1d5ef7").executeAsync(this, new APIHandler.Listener<MainRoomActivity>() {
            @Override
            public void onAPIResult(MainRoomActivity context, APIHandler.Result result) {
                context.mSwipeRefreshLayout.setRefreshing(false);
                if (result.isSuccess()) {
                    // Rooms may be null; the log counts that as 0, and the whole list object is
                    // passed to the helper.
                    RoomList list = result.getDataAs(RoomList.class);
                    LogManager.d(TAG, "request Room list succ "
                            + (list.Rooms != null ? list.Rooms.length : 0));
                    mRoomRecHelper.setRoomList(list);

                }
            }
        });
    }

    /**
     * Delivered on the main thread because the helper updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalTCPManager.RoomStateUpdatedEvent event) {
        mRoomRecHelper.updateRoomStateView(event.Room);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomBroadCast(GlobalTCPManager.RoomBoardcastTextEvent event) {
        LogManager.d(TAG, "update announce " + event.Text);
        mRoomRecHelper.updateAnnounce(event.Text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPush(MXGPushReceiver.NewPushEvent evnet) {
        requestUnreadNotification(true);
    }

}
