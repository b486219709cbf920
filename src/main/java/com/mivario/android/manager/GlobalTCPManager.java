/*
 * Keeps a platform-wide socket open while a user is logged in. A Timer ticks every 2 seconds: with
 * a session running it sends CheckAlive; otherwise, once the retry wait has passed and the user is
 * logged in, start asks the API for connection details and opens an authenticated SocketHandler.
 * API failures and socket closes back off, doubling the wait from 10 s up to at most 60 s. Coming
 * online or logging in resets the wait; logging out closes without backoff. Room status, user
 * joins and leaves, and broadcast texts from the socket are posted as EventBus events.
 */
package com.mivario.android.manager;

import android.content.Context;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.handler.SocketHandler;
import com.mivario.android.listener.InternetStatusListener;
import com.mivario.android.model.Room;
import com.mivario.android.model.StartResult;
import com.mivario.android.model.User;
import com.mivario.android.utils.GsonHelper;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GlobalTCPManager implements SocketHandler.SocketListener {
    private static final String TAG = "GlobalTCPManager";
    private static final int RETRY_WAIT_TIME_MIN = 10000;
    private static final int RETRY_WAIT_TIME_MAX = 60000;
    private static final int TCP_CONNECTION_TIMEOUT = 10000;

    static GlobalTCPManager sInstance;
    /**
     * The wait used by the next failing close, doubled each time up to RETRY_WAIT_TIME_MAX.
     */
    int mCurrentWaitTime = RETRY_WAIT_TIME_MIN;
    boolean mRunning;
    /**
     * Epoch ms before which the timer does not reconnect; 0 lets the next tick start.
     */
    long mWaitUntil;

    /**
     * Volatile because the timer thread reads it while API callbacks and event handlers replace
     * it.
     */
    volatile SocketHandler mSocket;
    boolean mSocketAuthed;

    /**
     * -1 means no room is currently joined.
     */
    private long mCurrentInRoom = -1;

    private GlobalTCPManager() {
        EventBus.getDefault().register(this);
        InternetStatusListener.init(MivaRioApplication.getInstance());
        // Ticks run on the Timer's own thread, not the main thread, with the first one right away
        // and then every 2000 ms.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkForInterval();
            }
        }, 0, 2000);
    }

    public static GlobalTCPManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalTCPManager();
        }
        return sInstance;
    }

    void checkForInterval() {
        if (mRunning) {
            // A local copy, so a close that nulls mSocket between the check and the call cannot
            // cause a null dereference here.
            SocketHandler socket = mSocket;
            if (socket != null) {
                socket.sendEvent("CheckAlive");
            }

        } else {
            if (mWaitUntil < System.currentTimeMillis() && AuthManager.getInstance().isLoggedIn()) {
                start();
            }
        }
    }

    void start() {
        // Set before the async request so the timer does not start a second request while this one
        // is waiting.
        mRunning = true;
        LogManager.i(TAG, "start");
        APIHandler.api(
                "POST /3e988716", new JsonObject())
                .executeAsync(MivaRioApplication.getInstance(),
                        new APIHandler.Listener() {
                            @Override
                            public void onAPIResult(Context ctx, APIHandler.Result result) {
                                // A failed request closes with backoff, which clears mRunning so
                                // the timer retries after the wait.
                                if (!result.isSuccess()) {
                                    closeTcpConnection(true);
                                } else if (mRunning) {
                                    // An answer after logout opens nothing; a later one replaces
                                    // the socket of an earlier one.
                                    if (mSocket != null) {
                                        mSocket.shutdown();
                                    }
                                    StartResult startResult = result.getDataAs(StartResult.class);
                                    // Passes the platform live info from the result to AuthManager
                                    // before the socket opens.
                                    AuthManager.getInstance().updateLive(startResult.Platform.Live);
                                    mSocket = new SocketHandler(MivaRioApplication.getInstance().getMainLooper(),
                                            GlobalTCPManager.this,
                                            startResult.Platform.TcpConnection,
                                            TCP_CONNECTION_TIMEOUT,
                                            GsonHelper.argsToJsonObject(
                                                    "Type", "Auth",
                                                    "Token", startResult.Platform.Token));
                                }
                            }
                        });
    }

    public void sendJoinRoom(long RoomID) {
        // The room is remembered even without a socket, so a later leave still matches; the join
        // itself is sent only if a socket exists now.
        mCurrentInRoom = RoomID;
        if (mSocket != null) {
            mSocket.sendEvent("JoinRoom", "RoomId", RoomID);
        }
    }

    public void sendLeaveRoom(long RoomID) {
        // A leave is sent only for the room last joined; any other id is ignored.
        if (mCurrentInRoom == RoomID) {
            if (mSocket != null) {
                mSocket.sendEvent("LeaveRoom");
            }
            mCurrentInRoom = -1;
        }
    }

    void closeTcpConnection(boolean increaseWaitTime) {
        if (increaseWaitTime) {
            // Worked backoff: the first failure waits 10 s and sets the next wait to 20 s, then 40
            // s, then 60 s. It stays at 60 s because doubling to 80 s is capped.
            mWaitUntil = System.currentTimeMillis() + mCurrentWaitTime;
            mCurrentWaitTime = Math.min(RETRY_WAIT_TIME_MAX, mCurrentWaitTime * 2);
        }
        if (mSocket != null) {
            mSocket.shutdown();
        }
        mSocketAuthed = false;
        mSocket = null;
        mRunning = false;
    }

    private void resetWaitTime() {
        // After this, the next timer tick may reconnect at once if logged in.
        mCurrentWaitTime = RETRY_WAIT_TIME_MIN;
        mWaitUntil = 0;
    }

    @Override
    public void onSocketMessage(JsonObject jo) {
        if (jo.has("Type")) {
            String type = jo.get("Type").getAsString();
            if ("Pong".equals(type)) {
                LogManager.d(TAG, "pong");
            } else {
                LogManager.i(TAG, "global message: " + jo.toString());
                if ("RoomStatusUpdated".equals(type)) {
                    // The whole message is parsed, so its Room and Player keys fill the event.
                    RoomStateUpdatedEvent event = GsonHelper.getGson().fromJson(jo, RoomStateUpdatedEvent.class);
                    EventBus.getDefault().post(event);
                } else if ("RoomAddUser".equals(type)) {
                    // A join needs RoomId and Member.nickname and counts +1 with the name; a leave
                    // below counts -1 with no name.
                    long RoomId = jo.get("RoomId").getAsLong();
                    String nickName = jo.get("Member").getAsJsonObject().get("nickname").getAsString();
                    EventBus.getDefault().post(new RoomUserNumEvent(RoomId, 1, nickName));
                } else if ("RoomRemoveUser".equals(type)) {
                    long RoomId = jo.get("RoomId").getAsLong();
                    EventBus.getDefault().post(new RoomUserNumEvent(RoomId, -1, null));
                } else if ("RoomBroadcastText".equals(type)) {
                    RoomBoardcastTextEvent event = GsonHelper.getGson().fromJson(jo, RoomBoardcastTextEvent.class);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    @Override
    public void onSocketConnected() {

    }

    @Override
    public void onSocketClosed() {
        // Every close counts as a failure and grows the wait.
        closeTcpConnection(true);
    }

    @Override
    public void onSocketError(String error) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetStatusChangedEvent(InternetStatusListener.ChangeEvent e) {
        // Only coming online resets the wait; going offline changes nothing.
        if (e.online) {
            resetWaitTime();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthChangedEvent(AuthManager.ChangedEvent e) {
        // Checks the current login state rather than the event. A logout closes without growing
        // the wait, and the timer does not restart while logged out.
        if (AuthManager.getInstance().isLoggedIn()) {
            resetWaitTime();
        } else {
            closeTcpConnection(false);
        }
    }

    public static class RoomUserNumEvent {
        public long RoomId;
        public int ChangeNum;
        public String UserName;

        public RoomUserNumEvent(long roomId, int changeNum, String userName) {
            this.RoomId = roomId;
            this.ChangeNum = changeNum;
            this.UserName = userName;
        }
    }

    public static class RoomStateUpdatedEvent {
        public Room Room;
        public User Player;
    }

    public static class RoomBoardcastTextEvent {
        public Room Room;
        public User User;
        public String Icon;
        public String Text;
    }
}
