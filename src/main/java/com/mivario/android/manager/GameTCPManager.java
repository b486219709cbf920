/*
 * Owns the game's TCP socket for one play session started by GamePlayManager. start opens a
 * SocketHandler on the main looper that authenticates with the game token and room id. On
 * AuthSucceed it asks to play, and server replies become EventBus events: start success, status
 * and clock updates, and end success. mIsIllegalClose stays true until a GameEnd op is sent or
 * GameEndSucceed arrives, and it is reported in SocketCloseEvent when the socket closes, so
 * GamePlayManager can tell an expected close from an error.
 */
package com.mivario.android.manager;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.SocketHandler;
import com.mivario.android.listener.InternetStatusListener;
import com.mivario.android.model.GameOp;
import com.mivario.android.model.StartGameResult;
import com.mivario.android.utils.GsonHelper;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

public class GameTCPManager implements SocketHandler.SocketListener {
    private static final String TAG = "GameTCPManager";
    /**
     * Timeout in ms handed to SocketHandler.
     */
    private static final int TCP_CONNECTION_TIMEOUT = 10000;

    boolean mRunning;
    boolean mSocketAuthed;
    SocketHandler mSocket;
    private StartGameResult mStartGameResult = null;
    /**
     * True means a close is unexpected; start sets it back to true for each connection.
     */
    private boolean mIsIllegalClose = true;

    private GameTCPManager() {
        EventBus.getDefault().register(this);
        InternetStatusListener.init(MivaRioApplication.getInstance());
    }

    /**
     * Only stores the start result; start must be called to connect.
     */
    public GameTCPManager(StartGameResult startGameResult) {
        mStartGameResult = startGameResult;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Reads TcpConnection and Token from the start result's game, so that game must be present.
     */
    public void start(long roomId) {
        LogManager.game("TCP       ", "start server connect " + roomId);
        mRunning = true;
        mIsIllegalClose = true;
        mSocket = new SocketHandler(MivaRioApplication.getInstance()
                .getMainLooper(), this,
                mStartGameResult.Game.TcpConnection,
                TCP_CONNECTION_TIMEOUT,
                GsonHelper.argsToJsonObject(
                        "Type", "Auth",
                        "Token", mStartGameResult.Game.Token,
                        "RoomId", roomId));
    }

    /**
     * Can be called more than once; a null socket is skipped. It runs after the server confirms
     * the end and on every socket close.
     */
    public void closeTcpConnection() {
        LogManager.game("TCP       ", "close server connect");
        if (mSocket != null) {
            mSocket.shutdown();
        }
        mSocketAuthed = false;
        mSocket = null;
        mRunning = false;
    }


    public void sendOp(GameOp gameOp) {
        LogManager.game("TCP       ", "send " + gameOp.toString());
        // GameEnd marks the coming close as expected, even when there is no socket to send it on.
        if ("GameEnd".equals(gameOp.Action)) {
            mIsIllegalClose = false;
        }
        if (mSocket != null) {
            mSocket.send(gameOp);
        }
    }

    @Override
    public void onSocketMessage(JsonObject jo) {

        // Messages without Type are ignored; Pong is only logged, and briefly.
        if (jo.has("Type")) {

            String type = jo.get("Type").getAsString();

            if ("Pong".equals(type)) {
                LogManager.game("TCP       ", "pong");
            } else {
                LogManager.game("TCP       ", "recv: " + jo.toString());
            }

            if ("AuthSucceed".equals(type)) {

                LogManager.game("TCP       ", "auth pass and start Game");

                // Authentication is answered with the GamePlay request; the server's
                // GamePlaySucceed then becomes StartGameSuccessEvent.
                mSocket.sendEvent("GamePlay");

            } else if ("GamePlaySucceed".equals(type)) {

                LogManager.game("TCP       ", "start ok!!!");

                EventBus.getDefault().post(new StartGameSuccessEvent());

            } else if ("GameStatus".equals(type)) {

                // A GameStatus carries either Status, posted as a state, or Clock, parsed into
                // elapsed and remaining time; if both are present, Status wins.
                if (jo.has("Status")) {

                    EventBus.getDefault().post(new GameStateUpdateEvent(jo.get("Status").getAsString()));

                } else if (jo.has("Clock")) {

                    GameTimeUpdateEvent event = GsonHelper.getGson().fromJson(
                            jo.get("Clock"), GameTimeUpdateEvent.class);

                    EventBus.getDefault().post(event);

                }
            } else if ("GameEndSucceed".equals(type)) {
                // Set before closing, so any close reported afterward counts as normal.
                mIsIllegalClose = false;
                EventBus.getDefault().post(
                        new GameStateUpdateEvent(
                                "GameEndSucceed"));
                closeTcpConnection();
            }
        }
    }

    @Override
    public void onSocketConnected() {
    }

    @Override
    public void onSocketClosed() {
        LogManager.game("TCP       ", "onSocketClosed!!! " + mIsIllegalClose);
        // Closing first means isRunning is already false when listeners get the event.
        closeTcpConnection();
        EventBus.getDefault().post(
                new SocketCloseEvent(mIsIllegalClose));
    }

    @Override
    public void onSocketError(String error) {
        LogManager.game("TCP       ",
                "onSocketError!!! " + error);
    }

    /**
     * The state string is passed through unchanged, whether it comes from the server or from
     * GamePlayManager.
     */
    public static class GameStateUpdateEvent {

        public String state;

        public GameStateUpdateEvent(String state) {
            this.state = state;
        }
    }

    /**
     * Gson fills these from the Clock object's keys of the same names.
     */
    public static class GameTimeUpdateEvent {
        public int Elapsed;
        public int Remains;
    }

    public static class SocketCloseEvent {
        /**
         * True when the socket closed before any GameEnd was sent or confirmed.
         */
        public boolean error;

        public SocketCloseEvent(boolean error) {
            this.error = error;
        }
    }

    public static class StartGameSuccessEvent {

    }
}
